/*
 * Compresses each 160-sample block of 16-bit PCM into a 33-byte frame. encode runs the samples
 * through preprocess, derives eight quantized log-area ratio codes with analyzeLar and writes them
 * first. It then filters the block through a lattice built from those ratios to get a short-term
 * residual. The residual is handled as four 40-sample subframes: each gets a lag and gain searched
 * against excitationHistory, then a pulse grid, a block scale and 3-bit pulses, all written after
 * the ratios. prevInput, offsetState, preEmphState, reflectionHistory, excitationHistory and
 * prevLar carry over between calls, so one instance must be fed a stream's frames in order.
 */
package com.quatavex.android.codec.gsm;

import com.quatavex.android.codec.SpeechEncoder;

public class GsmEncoder extends BitWriter implements SpeechEncoder {

    /**
     * Last downscaled input sample, so offsetCompensate can difference across the frame boundary.
     */
    private short prevInput = 0;
    /**
     * 32-bit recursive state of offsetCompensate, split into msp and lsp on every sample.
     */
    private int offsetState = 0;
    /**
     * Last offset-compensated sample, which feeds the first emphasized sample of the next frame.
     */
    private short preEmphState = 0;

    /**
     * Lattice state u for applyLattice; it runs on through all segments and all frames.
     */
    private short[] reflectionHistory = new short[8];
    /**
     * The last 120 reconstructed residual samples (three subframes), searched for the lag and
     * shifted by updateHistory.
     */
    private short[] excitationHistory = new short[120];

    public GsmEncoder() {
        // prevLar starts as all zeros, so the first frame's previous ratios are zero.
        prevLar = new short[9];
    }

    @Override
    public byte[] encode(short[] pcm) {

        byte[] output = new byte[33];
        int writePtr = 0;
        short[] shortTermResidual;
        short[] preprocessed = preprocess(pcm);

        currentLar = analyzeLar(preprocessed);

        writePtr = packLars(currentLar, output, writePtr);

        // Receives the current frame's decoded ratios from shortTermAnalysis; prevLar must stay
        // unchanged until all four segments have interpolated from it.
        short[] prevLarCopy = new short[9];

        shortTermResidual = shortTermAnalysis(currentLar, preprocessed, prevLar, prevLarCopy, reflectionHistory);

        subframes = new SubframeParams[4];
        // processSubframe fills this with the long-term prediction, and encodeSubframe adds it to
        // the dequantized pulses to extend excitationHistory.
        short[] excitationPtr = new short[40];
        int offset = 0;
        for (int i = 0; i < 4; i++) {
            subframes[i] = new SubframeParams();
            short[] exc = processSubframe(shortTermResidual, offset, subframes[i], excitationHistory, excitationPtr);
            // Must finish before the next processSubframe, because it appends this subframe to the
            // history that the next lag search reads.
            encodeSubframe(exc, excitationHistory, excitationPtr, subframes[i]);
            writePtr = packSubframe(subframes[i], output, writePtr);
            offset += 40;
        }

        // Swapped only after every subframe is done, so the next frame interpolates from this one.
        prevLar = prevLarCopy;

        return output;
    }

    /**
     * Autocorrelation of lags 0 to 8, then reflection coefficients, then log-area ratios, then
     * non-negative codes in entries 1 to 8; entry 0 stays 0.
     */
    public short[] analyzeLar(short[] pcm) {
        short[] lar;
        short[] rc;
        int[] acf = autocorrelation(pcm);
        rc = levinsonDurbin(acf);
        lar = transformLar(rc);
        lar = quantizeLar(lar);
        return lar;
    }

    /**
     * The samples are rescaled in place while the sums are formed and shifted back before the
     * method returns. Only entries 0 to 8 of the result are filled.
     */
    private int[] autocorrelation(short[] input) {
        int[] lAcf = new int[160];
        short temp = 0;
        int i; // index
        short smax = 0; // maximum absolute sample
        short scalauto = 0; // scaling shift

        for (i = 0; i < 160; i++) {
            temp = GsmArithmetic.abs(input[i]);
            if (temp > smax) {
                smax = temp;
            }
        }

        if (smax == 0) {
            scalauto = 0;
        } else {
            // scalauto is positive only when norm of the peak is below 4, that is for loud blocks;
            // quieter blocks are summed unscaled.
            scalauto = (short) GsmArithmetic.sub((short) 4, GsmArithmetic.norm((int) ((int) smax << 16)));
        }

        if (scalauto > 0) {
            // Example: scalauto 2 gives mult = 16384 >> 1 = 8192.
            short mult = (short) GsmArithmetic.saturate(16384 >> GsmArithmetic.sub(scalauto, (short) 1));

            for (i = 0; i < 160; i++) {
                input[i] = GsmArithmetic.multR(input[i], mult);
            }
        }

        int k;
        for (k = 0; k < 9; k++) {
            lAcf[k] = 0;
            // Lag k sums input[i] × input[i - k] over the 160 - k overlapping pairs.
            for (i = k; i < 160; i++) {
                int product = GsmArithmetic.lMult(input[i], input[i - k]);
                lAcf[k] = GsmArithmetic.lAdd(lAcf[k], product);
            }
        }

        // undo the scaling of the input
        if (scalauto > 0) {
            for (i = 0; i < 160; i++) {
                input[i] = GsmArithmetic.saturate((int) input[i] << scalauto);
            }
        }

        return lAcf;
    }

    private short[] levinsonDurbin(int[] autocorr) {
        short[] rc = new short[9];
        int i; // index
        int n; // iteration number
        short norm; // normalisation coefficient
        short[] acf = new short[9], lpc = new short[9], temp = new short[9];
        short temp1 = 0,
                temp2 = 0;

        // A silent block has zero energy, so every coefficient comes back as zero and no division
        // takes place.
        if (autocorr[0] == 0) {
            for (i = 1; i < 9; i++) {
                rc[i] = 0;
            }
            return rc;
        }

        norm = GsmArithmetic.norm(autocorr[0]);
        // first normalize so acf[0] is larger

        for (i = 0; i < 9; i++) {
            // Shifting by norm of lag 0 and keeping the high 16 bits puts all nine lags on one
            // scale, with lag 0 the largest.
            acf[i] = GsmArithmetic.saturate(autocorr[i] << norm >> 16);
        }

        for (i = 1; i < 8; i++) {
            lpc[9 - i] = acf[i];
        }
        for (i = 0; i < 9; i++) {
            temp[i] = acf[i];
        }

        for (n = 1; n < 9; n++) {
            // find next reflection coefficient
            temp1 = GsmArithmetic.abs(temp[1]);
            // If the next coefficient's magnitude would reach beyond temp[0], this coefficient and
            // every later one are zeroed and the recursion stops.
            if (temp[0] < temp1) {
                for (i = n; i < 9; i++) {
                    rc[i] = 0;
                }
                return rc;
            }
            rc[n] = GsmArithmetic.div(temp1, temp[0]);
            // The coefficient takes the sign opposite to temp[1].
            if (temp[1] > 0) {
                rc[n] = GsmArithmetic.sub((short) 0, rc[n]);
            }

            // update lpc, temp
            if (n < 8) {
                temp2 = GsmArithmetic.multR(temp[1], rc[n]);
                temp[0] = GsmArithmetic.add(temp[0], temp2);
                for (i = 1; i < 9 - n; i++) {
                    temp2 = GsmArithmetic.multR(lpc[9 - i], rc[n]);
                    temp[i] = GsmArithmetic.add(temp[i + 1], temp2);
                    temp2 = GsmArithmetic.multR(temp[i + 1], rc[n]);
                    lpc[9 - i] = GsmArithmetic.add(lpc[9 - i], temp2);
                }
            }
        }
        return rc;
    }

    /**
     * Maps each coefficient's magnitude through three linear pieces and then restores the sign.
     * Example: rc 10000 gives 5000, and rc -25000 gives 25000 - 11059 = 13941, negated to -13941.
     */
    private short[] transformLar(short[] rc) {
        short temp;
        short[] lar = new short[9];
        for (int i = 1; i < 9; i++) {
            temp = GsmArithmetic.abs(rc[i]);
            if (temp < 22118) {
                lar[i] = GsmArithmetic.saturate(temp >> 1);
            } else if (temp < 31130) {
                lar[i] = GsmArithmetic.sub(temp, (short) 11059);
            } else {
                lar[i] = GsmArithmetic.saturate(GsmArithmetic.sub(temp, (short) 26112) << 2);
            }

            if (rc[i] < 0) {
                lar[i] = GsmArithmetic.sub((short) 0, lar[i]);
            }
        }

        return lar;
    }

    /**
     * Each code is (mult of LAR_SCALE[i] and lar + LAR_OFFSET[i] + 256) >> 9, where the 256 rounds
     * the shift by 512. It is then clamped to [LAR_MIN[i], LAR_MAX[i]] and LAR_MIN[i] is
     * subtracted, so codes run from 0 to LAR_MAX[i] - LAR_MIN[i].
     */
    private short[] quantizeLar(short[] lar) {
        short temp = 0;
        int i; // index
        short[] larq = new short[9];

        for (i = 1; i < 9; i++) {
            temp = GsmArithmetic.mult(GsmTables.LAR_SCALE[i], lar[i]);
            temp = GsmArithmetic.add(temp, GsmTables.LAR_OFFSET[i]);
            temp = GsmArithmetic.add(temp, (short) 256);
            larq[i] = GsmArithmetic.saturate(temp >> 9);

            //Truncation of LARq[i]:
            if (larq[i] > GsmTables.LAR_MAX[i]) {
                larq[i] = GsmTables.LAR_MAX[i];
            } else if (larq[i] < GsmTables.LAR_MIN[i]) {
                larq[i] = GsmTables.LAR_MIN[i];
            }

            // shift to a non-negative code
            larq[i] = GsmArithmetic.sub(larq[i], GsmTables.LAR_MIN[i]);
        }
        return larq;
    }


    ////////////////////////////////////////////////////////////////////////////
    // PRE-PROCESSING STAGE
    ////////////////////////////////////////////////////////////////////////////
    // INPUT:  pcm [160] raw PCM samples
    // OUTPUT: [160] pre-processed signal
    ////////////////////////////////////////////////////////////////////////////


    public short[] preprocess(short[] pcm) {
        // Each stage keeps its own per-instance state from frame to frame, so the stages must run
        // in this order.
        short[] pcmDownscaled = downscale(pcm);
        short[] preprocessed = offsetCompensate(pcmDownscaled);
        return preEmphasize(preprocessed);
    }

    private short[] downscale(short[] pcm) {
        short[] downscaled = new short[160];
        for (int i = 0; i < 160; i++) {
            // A shift right by 3 and then left by 2 halves the sample and clears its two lowest
            // bits: 1001 becomes 125, then 500.
            downscaled[i] = GsmArithmetic.saturate(pcm[i] >> 3);
            downscaled[i] = GsmArithmetic.saturate(downscaled[i] << 2);
        }
        return downscaled;
    }

    /**
     * sof is the difference between successive samples. offsetState accumulates it with a feedback
     * term in 32 bits, and it is split into a high part msp and a 15-bit low part lsp so that each
     * part is multiplied in 16 bits.
     */
    private short[] offsetCompensate(short[] pcm) {
        short[] compensated = new short[160];
        short sof = 0;

        for (int i = 0; i < 160; i++) {
            // s1 = so - z1, z1 = so
            sof = GsmArithmetic.sub(pcm[i], prevInput);
            prevInput = pcm[i];

            GsmArithmetic.norm(sof);

            // msp = z2 >> 15
            short msp = GsmArithmetic.saturate(offsetState >> 15);

            // lsp = z2 - (msp << 15)
            short lsp = GsmArithmetic.saturate(GsmArithmetic.lSub(offsetState, msp << 15));

            // tmp = (s1 << 15) + round(lsp * 32735)
            int tempInt = GsmArithmetic.lAdd(sof << 15, GsmArithmetic.multR(lsp, (short) 32735));

            // z2 = msp * 32735 + tmp
            offsetState = GsmArithmetic.lAdd(GsmArithmetic.lMult(msp, (short) 32735) >> 1, tempInt);

            // Adding 16384 before the shift by 15 rounds to the nearest sample.
            compensated[i] = GsmArithmetic.saturate(GsmArithmetic.lAdd(offsetState, 16384) >> 15);
        }
        return compensated;
    }

    /**
     * Each output adds multR of the previous input sample and a negative constant, so a scaled
     * copy of the prior sample is taken away.
     */
    private short[] preEmphasize(short[] pcm) {
        short[] emphasized = new short[160];
        short temp;

        for (short i = 0; i < 160; ++i) {
            temp = GsmArithmetic.multR(preEmphState, (short) (-28180));
            emphasized[i] = GsmArithmetic.add(pcm[i], temp);
            preEmphState = pcm[i];
        }
        return emphasized;
    }

    ////////////////////////////////////////////////////////////////////////////
    // SHORT TERM ANALYSIS FILTERING SECTION
    ////////////////////////////////////////////////////////////////////////////
    // INPUT:    larCurr[9] quantized LARs of the current frame
    //           d[160] signal from preprocessing stage
    //           larPrev[9] decoded LARs of the previous frame
    //           uPrev[8] analysis filter state vector (updated in place)
    // OUTPUT:   larCurrCpy[9] decoded LARs of the current frame
    //           returns [160] short term residual
    ////////////////////////////////////////////////////////////////////////////

    public short[] shortTermAnalysis(short[] larCurr, short[] d, short[] larPrev, short[] larCurrCpy, short[] uPrev) {
        // The frame is filtered in four segments of 13, 14, 13 and 120 samples, each with ratios
        // interpolated between larPrev and the decoded current ones. uPrev runs straight through
        // all four segments, so they must be applied in this order.
        short[] larP = new short[9];
        short[] scLar = new short[9];
        short[] residual = new short[160];

        decodeLar(larCurr, larCurrCpy);

        // Segment 1
        interpolateLarEarly(larPrev, larCurrCpy, larP);

        larToReflection(larP, scLar);
        applyLattice(residual, scLar, d, 0, 13, uPrev);

        // Segment 2
        interpolateLarMiddle(larPrev, larCurrCpy, larP);

        larToReflection(larP, scLar);
        applyLattice(residual, scLar, d, 13, 27, uPrev);

        // Segment 3
        interpolateLarLate(larPrev, larCurrCpy, larP);

        larToReflection(larP, scLar);
        applyLattice(residual, scLar, d, 27, 40, uPrev);

        // Segment 4
        interpolateLarFinal(larPrev, larCurrCpy, larP);

        larToReflection(larP, scLar);
        applyLattice(residual, scLar, d, 40, 160, uPrev);

        return residual;
    }

    public short[] processSubframe(short[] shortTermResidual, int offset, SubframeParams prms, short[] dp, short[] excitation) {
        short[] d = shortTermResidual;
        int s = offset;
        // Sets prms.lag and prms.gain, which applyLongTermPredictor reads. The predictor returns
        // the long-term residual and puts the prediction into excitation.
        searchLongTermLag(d, s, dp, prms);
        return applyLongTermPredictor(dp, d, s, excitation, prms);
    }

    public void encodeSubframe(short[] exc, short[] dp, short[] ep, SubframeParams prms) {
        short[] x = weightingFilter(exc);

        short[] xm = selectRpeGrid(x, prms);

        computeBlockScale(xm, prms);

        // Runs after computeBlockScale has set prms.shift and blockMax, and before quantizeRpe
        // reads prms.tableIndex.
        computeExponentMantissa(prms);

        quantizeRpe(xm, prms);

        short[] ep1 = positionGrid(dequantizePulses(prms), prms);

        updateHistory(dp, ep1, ep);
    }

    // Lattice analysis filter over samples start..end-1, updating the state u
    private void applyLattice(short[] output, short[] rp, short[] input, int start, int end, short[] u) {
        // In each stage j, the forward value di is mixed with the stored u[j-1] through rp[j]. The
        // backward value arriving at that stage (sav) is kept in u[j-1] for the next sample, and
        // next becomes the backward value for stage j+1. di after stage 8 is the residual.
        for (int i = start; i < end; i++) {
            short di = input[i];
            short sav = di;
            for (int j = 1; j < 9; j++) {
                short ui = u[j - 1];
                short rpi = rp[j];
                short next = GsmArithmetic.add(ui, GsmArithmetic.multR(rpi, di));
                di = GsmArithmetic.add(di, GsmArithmetic.multR(rpi, ui));
                u[j - 1] = sav;
                sav = next;
            }
            output[i] = di;
        }
    }

    // Shifts the reconstructed residual history by one subframe and appends the new one
    private short[] updateHistory(short[] dp, short[] pulses, short[] predicted) {
        for (int i = 0; i < 80; i++) {
            // Copying upward in index order is sound because each source i + 40 is read before it
            // is overwritten; afterwards slots 0 to 79 hold the previous two subframes.
            dp[i + 0] = dp[i + 40];
        }

        for (int i = 0; i < 40; i++) {
            // The new reconstructed residual is the dequantized pulses plus the long-term
            // prediction.
            dp[i + 80] = GsmArithmetic.add(pulses[i], predicted[i]);
        }
        return dp;
    }

    private void quantizeRpe(short[] xm, SubframeParams prms) {
        prms.pulses = new short[13];
        short temp;
        int i;
        short exp;
        short temp2;

        // exp = 6 - shift undoes the block scaling before the multiply by the inverse mantissa;
        // adding 4 offsets the results for the 3-bit pulse fields.
        exp = GsmArithmetic.sub((short) 6, prms.shift);

        temp2 = GsmTables.INVERSE_MANTISSA[prms.tableIndex];
        for (i = 0; i < 13; i++) {
            temp = GsmArithmetic.saturate(GsmArithmetic.mult(GsmArithmetic.saturate(xm[i] << exp), temp2) >> 12);
            prms.pulses[i] = GsmArithmetic.add(temp, (short) 4);
        }

    }

    /**
     * Example: a peak of 5000 gives temp 9, which stays positive through four halvings, so shift =
     * 4 and blockMax = (5000 >> 9) + (4 << 3) = 9 + 32 = 41. At the cap of 6, blockMax is at most
     * (32767 >> 11) + 48 = 63, which fits its 6 bits.
     */
    private void computeBlockScale(short[] xm, SubframeParams prms) {
        short temp;

        int i;

        short max = 0;

        for (i = 0; i < 13; ++i) {
            temp = GsmArithmetic.abs(xm[i]);
            if (temp > max) {
                max = temp;
            }
        }

        prms.shift = 0;
        temp = GsmArithmetic.saturate(max >> 9);
        // flag latches once temp reaches zero, so shift counts only the halvings made before that.
        int flag = 0;

        for (i = 0; i < 6; ++i) {
            if (temp <= 0) {
                flag = 1;
            }
            temp = GsmArithmetic.saturate(temp >> 1);
            if (flag == 0) {
                prms.shift = GsmArithmetic.add(prms.shift, (short) 1);
            }
        }

        prms.blockMax = GsmArithmetic.add(GsmArithmetic.saturate(max >> GsmArithmetic.add(prms.shift, (short) 5)),
                GsmArithmetic.saturate(prms.shift << 3));
    }

    /**
     * Tries the four interleaved grids x[m], x[m+3], …, x[m+36] and keeps the one with the most
     * energy in its samples shifted right by 2. The strict comparison keeps the lower grid on a
     * tie, and grid 0 when every energy is zero.
     */
    private short[] selectRpeGrid(short[] x, SubframeParams prms) {
        short m, i;
        short[] xm = new short[13];
        int l_result;
        int em;

        em = 0;
        int l_max = 0;
        for (m = 0; m < 4; ++m) {
            l_result = 0;
            for (i = 0; i < 13; ++i) {
                short temp1 = x[m + (i * 3)];
                temp1 = GsmArithmetic.saturate(temp1 >> 2);
                l_result = GsmArithmetic.lAdd(GsmArithmetic.lMult(temp1, temp1), l_result);
            }
            if (l_result > l_max) {
                em = m;
                l_max = l_result;
            }
        }

        prms.gridPosition = (short) em;

        for (i = 0; i < 13; ++i) {
            xm[i] = x[em + (i * 3)];
        }
        return xm;
    }

    /**
     * 11-tap filter centred on each sample: output k reads e[k-5..k+5], with zeros past either end
     * of the subframe.
     */
    private short[] weightingFilter(short[] e) {
        int kSize = 11;
        short x[] = new short[40];
        short[] xTemp = new short[50]; // zero padded at both ends
        short k;
        int z1;
        int l_result;

        /*
         * Copy the input into the middle of the working array
         */
        for (k = 0; k < 40; k++) {
            xTemp[k + 5] = e[k];
        }

        for (k = 0; k <= 39; k++) {
            l_result = 8192; // init accumulator with rounding bias

            /*
             * Compute the convolution with the filter taps
             */

            for (z1 = 0; z1 < kSize; z1++) {
                l_result = GsmArithmetic.lAdd(l_result, GsmArithmetic.lMult(xTemp[k + z1], GsmTables.WEIGHTING_FILTER[z1]));
            }

            /*
             * Scaling of the result
             */

            int temp = GsmArithmetic.lAdd(l_result, l_result);
            // Two doublings followed by keeping the high 16 bits scale by 4/65536; the starting
            // 8192 becomes 32768 there, half a unit, so the result is rounded.
            temp = GsmArithmetic.lAdd(temp, temp);

            //The right shifting keeps the upper half of the accumulator
            x[k] = GsmArithmetic.saturate(temp >> 16);
        }
        return x;
    }

    /**
     * Scales the subframe down so the 40-term sums stay in range, then tries every lag from 40 to
     * 120 and keeps the largest positive correlation; lag stays 40 if no correlation is positive.
     * The index k + 120 - m spans from 0 (k 0, lag 120) to 119 (k 39, lag 40), the whole history.
     */
    private short[] searchLongTermLag(short[] drp, int offset, short[] dp, SubframeParams prms) {
        short k;
        short scalau;    // normalisation shift of the subframe maximum
        short scal;      // scaling applied to the working array
        short smMax = 0;
        short temp1;
        short[] wt = new short[40];
        int dMax = 0;    // Maximum cross-correlation
        int l_max;
        int l_power;     // power of the reconstructed residual at the chosen lag

        int offset2 = offset;
        /*find maximum element in actual subframe*/
        for (k = 0; k < 40; k++) {
            temp1 = GsmArithmetic.abs(drp[offset2]);
            if (temp1 > smMax) {
                smMax = temp1;
            }
            offset2++;
        }

        if (smMax == 0) {
            scalau = 0;
        } else {
            scalau = (short) GsmArithmetic.norm((int) ((int) smMax << 16));
        }

        // scal is 6 - scalau, or 0 once the peak already has more than 6 spare bits.
        if (scalau > 6) {
            scal = 0;
        } else {
            scal = (short) GsmArithmetic.sub((short) 6, scalau);
        }

        for (k = 0; k < 40; k++) {
            wt[k] = GsmArithmetic.saturate(drp[offset] >> scal);
            offset++;
        }

        //search for best lag:
        prms.lag = 40;
        for (int m = 40; m < 121; m++) {
            int crossCorr = 0;
            for (k = 0; k < 40; k++) {
                crossCorr = GsmArithmetic.lAdd(GsmArithmetic.lMult(wt[k], dp[k + 120 - m]), crossCorr);
            }

            if (crossCorr > dMax) {
                prms.lag = (short) m;
                dMax = crossCorr;
            }
        }

        // This leaves l_max, like l_power built from history shifted by 3, scaled down by about
        // 2^6, so the two can be compared.
        l_max = dMax >> GsmArithmetic.sub((short) 6, scal);

        for (k = 0; k < 40; k++) {
            wt[k] = GsmArithmetic.saturate(dp[k + 120 - prms.lag] >> 3);
        }
        l_power = 0;
        for (k = 0; k < 40; k++) {
            l_power = GsmArithmetic.lAdd(GsmArithmetic.lMult(wt[k], wt[k]), l_power);
        }

        // No positive correlation gives gain 0, and a correlation at least as large as the power
        // gives gain 3. Otherwise both are normalised by the same shift, and gain climbs while
        // calcfact exceeds wt_float times the next threshold.
        if (l_max <= 0) {
            prms.gain = 0;
        } else {
            if (l_max < l_power) {
                short temp = GsmArithmetic.norm(l_power);
                short calcfact = GsmArithmetic.saturate(l_max << temp >> 16);
                short wt_float = GsmArithmetic.saturate(l_power << temp >> 16);

                prms.gain = 0;
                while (prms.gain < 3 && calcfact > GsmArithmetic.mult(wt_float, GsmTables.GAIN_THRESHOLDS[prms.gain])) {
                    prms.gain++;
                }
                return dp;
            }
            prms.gain = 3;
        }
        return dp;
    }

    private short[] applyLongTermPredictor(short[] dp, short[] drp, int offset, short[] excitation, SubframeParams prms) {
        int k;
        short[] fce = new short[40];
        short bp;

        // The prediction is the history at the chosen lag scaled by GAIN_LEVELS[gain]. It is kept
        // in excitation for updateHistory and subtracted from the short-term residual to give the
        // returned signal.
        bp = GsmTables.GAIN_LEVELS[prms.gain];

        for (k = 0; k < 40; k++) {
            // predicted signal from the reconstructed residual at the chosen lag
            excitation[k] = GsmArithmetic.multR(bp, dp[k + 120 - prms.lag]);

            // long term residual
            fce[k] = GsmArithmetic.sub(drp[offset], excitation[k]);

            offset++;
        }
        return fce;
    }


    public int packLars(short[] lar, byte[] data, int ptr) {
        // A constant 4-bit field comes first; widths 6, 6, 5, 5, 4, 4, 3 and 3 give the codes 36
        // bits, 40 in all.
        ptr = writeBits(13, 4, data, ptr);
        ptr = writeBits(lar[1], 6, data, ptr);
        ptr = writeBits(lar[2], 6, data, ptr);
        ptr = writeBits(lar[3], 5, data, ptr);
        ptr = writeBits(lar[4], 5, data, ptr);
        ptr = writeBits(lar[5], 4, data, ptr);
        ptr = writeBits(lar[6], 4, data, ptr);
        ptr = writeBits(lar[7], 3, data, ptr);
        ptr = writeBits(lar[8], 3, data, ptr);
        return ptr;
    }

    public int packSubframe(SubframeParams prms, byte[] data, int ptr) {
        // 7 bits hold lags up to 120, 2 bits each hold gain and grid (0 to 3), 6 bits hold
        // blockMax, then 13 pulses of 3 bits: 56 bits in all.
        ptr = writeBits(prms.lag, 7, data, ptr);
        ptr = writeBits(prms.gain, 2, data, ptr);

        ptr = writeBits(prms.gridPosition, 2, data, ptr);
        ptr = writeBits(prms.blockMax, 6, data, ptr);

        for (int i = 0; i < prms.pulses.length; i++) {
            ptr = writeBits(prms.pulses[i], 3, data, ptr);
        }
        return ptr;
    }
}
