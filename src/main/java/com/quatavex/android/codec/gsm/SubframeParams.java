/*
 * Holds one subframe's chosen lag, gain, grid, block scale and pulse codes.
 */
package com.quatavex.android.codec.gsm;

class SubframeParams {
        public short lag;
        public short gain;
        public short gridPosition;
        public short blockMax;
        public short shift;
        public short tableIndex;
        short[] pulses;
}
