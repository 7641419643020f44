/*
 * Empty interface; VoiceTipGroup accepts one but does not store it.
 */
package app.voice.api;

public interface VoiceTipListener {
}
