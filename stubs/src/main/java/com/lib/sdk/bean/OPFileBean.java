// Stands in for the device SDK's OPFileBean (a file upload request).
package com.lib.sdk.bean;

public class OPFileBean {
    public int FileType;
    public int FileSize;
    public String FileName;
    public Parameter Parameter = new Parameter();

    public void setFileType(int fileType) {
        FileType = fileType;
    }

    public void setFileSize(int fileSize) {
        FileSize = fileSize;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public Parameter getParameter() {
        return Parameter;
    }

    public static class Parameter {
        public AudioFormat AudioFormat = new AudioFormat();

        public AudioFormat getAudioFormat() {
            return AudioFormat;
        }

        public static class AudioFormat {
            public int BitRate;
            public int SampleBit;
            public int SampleRate;

            public void setBitRate(int bitRate) {
                BitRate = bitRate;
            }

            public void setSampleBit(int sampleBit) {
                SampleBit = sampleBit;
            }

            public void setSampleRate(int sampleRate) {
                SampleRate = sampleRate;
            }
        }
    }
}
