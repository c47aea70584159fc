package com.quatavex.android.codec.gsm;

/**
 * The constant tables of GSM 06.10 (section 5.3). The LAR tables are indexed 1..8 like the
 * coefficients they apply to.
 */
final class GsmTables {

    private GsmTables() {
    }

    // A[1..8], B[1..8], MIC[1..8], MAC[1..8] and INVA[1..8] of table 5.1
    static final short[] LAR_SCALE = {0, 20480, 20480, 20480, 20480, 13964, 15360, 8534, 9036};
    static final short[] LAR_OFFSET = {0, 0, 0, 2048, -2560, 94, -1792, -341, -1144};
    static final short[] LAR_MIN = {0, -32, -32, -16, -16, -8, -8, -4, -4};
    static final short[] LAR_MAX = {0, 31, 31, 15, 15, 7, 7, 3, 3};
    static final short[] LAR_INVERSE_SCALE = {0, 13107, 13107, 13107, 13107, 19223, 17476, 31454, 29708};

    // DLB and QLB of table 5.2: decision and quantisation levels of the long-term gain
    static final short[] GAIN_THRESHOLDS = {6554, 16384, 26214, 32767};
    static final short[] GAIN_LEVELS = {3277, 11469, 21299, 32767};

    // H of table 5.3: the weighting filter
    static final short[] WEIGHTING_FILTER = {-134, -374, 0, 2054, 5741, 8192, 5741, 2054, 0, -374, -134};

    // NRFAC and FAC of table 5.4: inverse mantissa and mantissa of the RPE block maximum
    static final short[] INVERSE_MANTISSA = {29128, 26215, 23832, 21846, 20165, 18725, 17476, 16384};
    static final short[] MANTISSA = {18431, 20479, 22527, 24575, 26623, 28671, 30719, 32767};
}
