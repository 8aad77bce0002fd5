package com.dorvafen.util;

/**
 * Perform XON/XOFF software serial port flow control filtering.
 */
public class FlowControlFilter {
    /**
     * Flow is on until an XOFF is seen.
     */
    private boolean flowOn = true;

    /**
     * Get whether or not the flow control is on, i.e., transmitter can send data.
     *
     * @return whether or not the flow control is on, i.e., transmitter can send data
     */
    public boolean isFlowOn() {
        return flowOn;
    }

    /**
     * Strip out any XON/XOFF characters, returning the remaining data.  This will also
     * update the flow control state as applicable.
     *
     * @param data incoming data from serial port
     * @return stripped data array
     */
    public byte[] stripFlowControl(byte[] data) {
        // The first pass counts control bytes so the output can be sized exactly.
        int n = 0;

        // 17 is XON (DC1), 19 is XOFF (DC3)
        for (int i = 0; i < data.length; ++i) {
            if (data[i] == 17 || data[i] == 19) {
                ++n;
            }
        }

        // With no control bytes the same array is returned and the state is left unchanged.
        if (n == 0) {
            return data;
        }

        byte[] outputData = new byte[data.length - n];

        n = 0;

        for (int i = 0; i < data.length; i++) {
            // Within one buffer the last control byte wins; e.g. XOFF then XON leaves flow on.
            if (data[i] == 17) {
                flowOn = true;
            } else if (data[i] == 19) {
                flowOn = false;
            } else {
                outputData[n++] = data[i];
            }
        }

        return outputData;
    }
}
