package com.quatavex.android.codec.gsm;

/**
 * Base of the GSM 06.10 encoder: the frame state shared between frames (LARs, subframe
 * parameters), MSB-first bit packing, and the decoding steps the encoder repeats to track what a
 * decoder reconstructs (LAR decoding and interpolation, RPE inverse quantisation).
 */
public abstract class BitWriter {

    /** Decoded LARs of the previous frame, index 1..8. */
    protected short[] prevLar;
    /** Coded LARs of the current frame, index 1..8. */
    protected short[] currentLar;
    protected SubframeParams[] subframes;

    /**
     * Writes the low bits of value, most significant first, at bit position ptr of data and
     * returns the position after them.
     */
    protected int writeBits(int value, int bits, byte[] data, int ptr) {
        for (int i = bits - 1; i >= 0; i--) {
            if (((value >> i) & 1) != 0) {
                data[ptr >> 3] |= (byte) (0x80 >> (ptr & 7));
            }
            ptr++;
        }
        return ptr;
    }

    /**
     * Decodes the coded LARs (4.2.8): LARpp = (LARc + MIC) scaled back through B and INVA.
     */
    protected void decodeLar(short[] larc, short[] larpp) {
        for (int i = 1; i < 9; i++) {
            short temp1 = GsmArithmetic.saturate(GsmArithmetic.add(larc[i], GsmTables.LAR_MIN[i]) << 10);
            short temp2 = GsmArithmetic.saturate(GsmTables.LAR_OFFSET[i] << 1);
            temp1 = GsmArithmetic.sub(temp1, temp2);
            temp1 = GsmArithmetic.multR(GsmTables.LAR_INVERSE_SCALE[i], temp1);
            larpp[i] = GsmArithmetic.add(temp1, temp1);
        }
    }

    // samples 0..12: 3/4 of the previous frame's LARs and 1/4 of the current ones (4.2.9.1)
    protected void interpolateLarEarly(short[] larPrev, short[] larCurr, short[] larp) {
        for (int i = 1; i < 9; i++) {
            larp[i] = GsmArithmetic.add(GsmArithmetic.saturate(larPrev[i] >> 2), GsmArithmetic.saturate(larCurr[i] >> 2));
            larp[i] = GsmArithmetic.add(larp[i], GsmArithmetic.saturate(larPrev[i] >> 1));
        }
    }

    // samples 13..26: half of each
    protected void interpolateLarMiddle(short[] larPrev, short[] larCurr, short[] larp) {
        for (int i = 1; i < 9; i++) {
            larp[i] = GsmArithmetic.add(GsmArithmetic.saturate(larPrev[i] >> 1), GsmArithmetic.saturate(larCurr[i] >> 1));
        }
    }

    // samples 27..39: 1/4 of the previous frame's LARs and 3/4 of the current ones
    protected void interpolateLarLate(short[] larPrev, short[] larCurr, short[] larp) {
        for (int i = 1; i < 9; i++) {
            larp[i] = GsmArithmetic.add(GsmArithmetic.saturate(larPrev[i] >> 2), GsmArithmetic.saturate(larCurr[i] >> 2));
            larp[i] = GsmArithmetic.add(larp[i], GsmArithmetic.saturate(larCurr[i] >> 1));
        }
    }

    // samples 40..159: the current frame's LARs
    protected void interpolateLarFinal(short[] larPrev, short[] larCurr, short[] larp) {
        for (int i = 1; i < 9; i++) {
            larp[i] = larCurr[i];
        }
    }

    /**
     * Turns interpolated LARs into reflection coefficients (4.2.9.2).
     */
    protected void larToReflection(short[] larp, short[] rp) {
        for (int i = 1; i < 9; i++) {
            short temp = GsmArithmetic.abs(larp[i]);
            if (temp < 11059) {
                temp = GsmArithmetic.saturate(temp << 1);
            } else if (temp < 20070) {
                temp = GsmArithmetic.add(temp, (short) 11059);
            } else {
                temp = GsmArithmetic.add(GsmArithmetic.saturate(temp >> 2), (short) 26112);
            }
            rp[i] = larp[i] < 0 ? GsmArithmetic.sub((short) 0, temp) : temp;
        }
    }

    /**
     * Splits the coded block maximum into exponent (shift) and mantissa (tableIndex) (4.2.15).
     */
    protected void computeExponentMantissa(SubframeParams prms) {
        short exp = 0;
        if (prms.blockMax > 15) {
            exp = GsmArithmetic.sub(GsmArithmetic.saturate(prms.blockMax >> 3), (short) 1);
        }
        short mant = GsmArithmetic.sub(prms.blockMax, GsmArithmetic.saturate(exp << 3));

        if (mant == 0) {
            exp = -4;
            mant = 7;
        } else {
            while (mant <= 7) {
                mant = (short) (mant << 1 | 1);
                exp--;
            }
            mant -= 8;
        }
        prms.shift = exp;
        prms.tableIndex = mant;
    }

    /**
     * Inverse APCM quantisation of the 13 pulses (4.2.16).
     */
    protected short[] dequantizePulses(SubframeParams prms) {
        short[] xmp = new short[13];
        short temp1 = GsmTables.MANTISSA[prms.tableIndex];
        short temp2 = GsmArithmetic.sub((short) 6, prms.shift);
        // 1 shifted left by temp2 - 1; a shift of -1 (temp2 0) gives 0
        short temp3 = (short) (temp2 > 0 ? 1 << (temp2 - 1) : 0);

        for (int i = 0; i < 13; i++) {
            // 3-bit code back to a signed odd level: 0..7 gives -7..7
            short temp = (short) ((prms.pulses[i] << 1) - 7);
            temp = GsmArithmetic.saturate(temp << 12);
            temp = GsmArithmetic.multR(temp1, temp);
            temp = GsmArithmetic.add(temp, temp3);
            xmp[i] = GsmArithmetic.saturate(temp >> temp2);
        }
        return xmp;
    }

    /**
     * Places the 13 pulses on the chosen grid of the 40-sample subframe (4.2.17).
     */
    protected short[] positionGrid(short[] xmp, SubframeParams prms) {
        short[] ep = new short[40];
        for (int i = 0; i < 13; i++) {
            ep[prms.gridPosition + 3 * i] = xmp[i];
        }
        return ep;
    }
}
