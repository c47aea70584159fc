/*
 * Fixed-point helpers on 16-bit words held in short and 32-bit longwords held in int; results are
 * clamped to their range instead of wrapping, so callers can chain add, sub and the multiplies
 * without overflow checks.
 */
package com.quatavex.android.codec.gsm;

/**
 * The fixed-point basic operations of GSM 06.10 (section 5.1): 16-bit words and 32-bit longwords
 * with saturation.
 */
public final class GsmArithmetic {

    private static final int MIN_WORD = -32768;
    private static final int MAX_WORD = 32767;

    private GsmArithmetic() {
    }

    /**
     * Clamps an int to the word range, e.g. 40000 becomes 32767 and -40000 becomes -32768.
     */
    public static short saturate(int value) {
        if (value < MIN_WORD) {
            return (short) MIN_WORD;
        }
        if (value > MAX_WORD) {
            return (short) MAX_WORD;
        }
        return (short) value;
    }

    public static short add(short a, short b) {
        return saturate(a + b);
    }

    public static short sub(short a, short b) {
        return saturate(a - b);
    }

    // (a * b) >> 15; -1 * -1 saturates to the largest word
    public static short mult(short a, short b) {
        if (a == MIN_WORD && b == MIN_WORD) {
            return (short) MAX_WORD;
        }
        // Any other product of two shorts fits an int, and >> 15 keeps it as a Q15 fraction.
        return (short) ((a * b) >> 15);
    }

    // (a * b + 16384) >> 15, the rounded product
    public static short multR(short a, short b) {
        if (a == MIN_WORD && b == MIN_WORD) {
            return (short) MAX_WORD;
        }
        return (short) ((a * b + 16384) >> 15);
    }

    // a * b << 1, a longword
    public static int lMult(short a, short b) {
        int product = a * b;
        // Only -32768 times -32768 gives 2^30, whose doubling would wrap to the most negative int.
        if (product == 0x40000000) {
            return Integer.MAX_VALUE;
        }
        return product << 1;
    }

    public static int lAdd(int a, int b) {
        // Adding as long keeps the true sum, which saturateLong then clamps.
        return saturateLong((long) a + b);
    }

    public static int lSub(int a, int b) {
        return saturateLong((long) a - b);
    }

    public static short abs(short a) {
        if (a == MIN_WORD) {
            return (short) MAX_WORD;
        }
        return (short) (a < 0 ? -a : a);
    }

    /**
     * The number of left shifts that normalise a longword (0 for 0).
     */
    public static short norm(int a) {
        if (a == 0) {
            return 0;
        }
        if (a < 0) {
            // Values at or below -2^30 already have their top two bits set, so no shift is needed;
            // others are complemented and counted from the positive side.
            if (a <= -1073741824) {
                return 0;
            }
            a = ~a;
        }
        // For 1 the count is 31 - 1 = 30, which moves the bit up to 2^30.
        return (short) (Integer.numberOfLeadingZeros(a) - 1);
    }

    /**
     * num / denum as a fraction, for 0 <= num <= denum.
     */
    public static short div(short num, short denum) {
        if (num == 0) {
            return 0;
        }
        int lNum = num;
        int lDenum = denum;
        short result = 0;
        // Long division producing 15 quotient bits, e.g. 1 / 2 sets only the first bit and gives
        // 16384, one half in Q15.
        for (int k = 0; k < 15; k++) {
            result <<= 1;
            lNum <<= 1;
            if (lNum >= lDenum) {
                lNum -= lDenum;
                result++;
            }
        }
        return result;
    }

    private static int saturateLong(long value) {
        if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) value;
    }
}
