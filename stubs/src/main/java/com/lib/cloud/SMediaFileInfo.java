// Stand-in for the device SDK's SMediaFileInfo: a cloud media file entry.
package com.lib.cloud;

public class SMediaFileInfo {
}
