package app.parser;

/**
 * Sensor replies of this device type carry the common InquiryStatus fields.
 */
public class AlternateResponseParser extends StatusTipParser {
}
