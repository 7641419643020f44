/*
 * Reads the integer DevType from the InquiryStatus object of a JSON response, picks a
 * ResponseParser for that value and returns what that parser yields for the same response. The
 * chosen parser stays in the public field between calls, so an unmatched DevType reuses the
 * previous choice.
 */
package app.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class DeviceResponseParser implements ResponseParser {
    public ResponseParser parser;

    @Override
    public String parse(String response) {
        String result = null;
        // Malformed JSON or a missing InquiryStatus object throws inside this block and makes
        // parse return null.
        try {
            JSONObject jsonObj = JSON.parseObject(response);
            JSONObject inquiryStatusObj = jsonObj.getJSONObject("InquiryStatus");
            int devType = inquiryStatusObj.getIntValue("DevType");

            switch (devType) {
                case 7208960:
                    parser = new PrimaryResponseParser();
                    break;
                case 7274496:
                    parser = new BasicResponseParser();
                    break;
                case 7340032:
                    parser = new NullResponseParser();
                    break;
                case 7405568:
                    parser = new ExtendedResponseParser();
                    break;
                case 7471104:
                    parser = new AlternateResponseParser();
                    break;
                case 7536640:
                    parser = new LegacyResponseParser();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Null only when no call has matched a DevType yet.
        if (parser != null) {
            result = parser.parse(response);
        }
        return result;
    }
}
