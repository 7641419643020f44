package app.main.playback.file;

import app.playback.file.FileSearcher;

/**
 * Searches the recordings on a device's card.
 */
public class RecordFileSearcher extends FileSearcher {
}
