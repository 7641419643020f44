package app.res;

import static org.junit.Assert.assertEquals;

import com.elsys.app.elsys.pro.R;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyPinnedIdEqualsItsResourceIdsValueAndResolves() throws Exception {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("Elsys Pro", res.getString(R.string.app_name));
        Field[] fields = ResourceIds.class.getFields();
        assertEquals(1778, fields.length);
        for (Field f : fields) {
            int id = f.getInt(null);
            assertEquals(f.getName(), id, R.id.class.getField(f.getName()).getInt(null));
            assertEquals(f.getName(), res.getResourceEntryName(id));
        }
    }
}
