/*
 * Keeps the I2S audio-clock parameters of one IP instance consistent with the RCC clock tree and
 * reports the audio frequency that can actually be reached. The constructor picks the minimum
 * divider for the MCU family, refreshes the parameter list and runs clockChange. clockChange first
 * aligns ClockSource with the RCC clock name, then recomputes RealAudioFreq and ErrorAudioFreq.
 * The verify methods turn the selected audio frequency, data format and MCLK setting into a
 * divider search. They then either publish the achieved frequency or revert the edited parameter
 * and record it in a shared invalid-name list, while the forbidden flag carries each search's
 * outcome to the error dialog that follows it.
 */
package com.st.microxplorer.plugins.ip.i2s.gui;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every lookup goes through the list held by the ParamManager, so parameter objects are found by
 * name on each call rather than cached.
 */
public class I2sManager implements I2sConstants
{
    /**
     * Logger variable
     */
    static final Logger log = LogManager.getLogger(I2sManager.class.getName());

    private IP m_clIp;

    /**
     * Set in the constructor only when parameters exist; while it is null the clock frequency
     * reads as 0 and the clock source name as empty, so every verify method returns null.
     */
    private RCCService m_clRccService;

    private ParamManager m_clParameterManager;

    private String m_clIpInstanceName;

    /**
     * Nothing in this class assigns it, so displayErrorMessage falls back to the word I2S.
     */
    private String m_sClockSourceName = ""; //$NON-NLS-1$

    /**
     * Names of parameters whose value gives no reachable audio frequency. verifyValueAudioFreq
     * appends a name on failure, and the verify methods remove one occurrence when they re-check
     * an invalid parameter. clockChange re-marks every listed parameter invalid, and the list is
     * created only when the constructor finds parameters.
     */
    private List<String> m_clParamInvalidNameList;
    
    /**
     * Minimum accepted divider, chosen per family in the constructor; it also selects the case in
     * searchAudioFrequency and the low-clock hint in displayErrorMessage.
     */
    private int I2SDIV;
    /**
     * Set by each searchAudioFrequency call and read by displayErrorMessage, so it reflects only
     * the most recent search; the message must be shown before another search runs.
     */
    private boolean forbidden = false;

    /**
     * Constructor for the Class <b>I2sManager</b>.<br>
     * 
     * @param clIp
     *            IP Parent class
     * @param clParameterManager
     *            Parameter manager
     */
    public I2sManager(IP clIp, ParamManager clParameterManager)
    {
        this.m_clIp = clIp;
        this.m_clParameterManager = clParameterManager;
        
        // I2SDIV is HW dependent; it must be known before the first clock check
        switch (MxSystem.getMxMcu().getFamily())
        {
            case "STM32H7":
                I2SDIV = Min_DivH7Cte;
                break;
            default:
                I2SDIV = Min_DivderCte;
                break;
        }

        // The list is refreshed before it is counted; with an empty list the invalid list, RCC
        // service and instance name stay null and no clock check runs.
        m_clParameterManager.updateIpParameters();
        
        if (m_clParameterManager.getIpParameters().size() != 0)
        {
            m_clParamInvalidNameList = new ArrayList<String>();
            if (this.m_clRccService == null)
            {
                m_clRccService = MxSystem.getMxMcu().getRCCService();
            }
            if (this.m_clIpInstanceName == null)
            {
                m_clIpInstanceName = this.m_clIp.getInstanceName();
            }

            // Passing false makes clockChange push the audio-frequency results into the manager
            // itself; both checks run with bFirstVerify true, so failures here raise no dialog.
            this.clockChange(false);
        }
    }

    /**
     * Re-checks the clock source first, because the audio-frequency check reads the instance's
     * clock, and applies that fix immediately. With bUpdateAfter true, the audio-frequency changes
     * are written into the parameter objects but left for the caller to apply through the returned
     * list. The return value never contains the clock source change.
     */
    public List<Parameter> clockChange(boolean bUpdateAfter)
    {
        List<Parameter> clUpdateParamList = null;

        Parameter clParameter = getParameter("ClockSource");
        if (clParameter != null)
        {
            clUpdateParamList = this.verifyClockSource(null, clParameter, true);
            if (clUpdateParamList != null)
            {
            	 // The refreshing(true)/refreshing(false) pair encloses the whole batch, so the
            	 // system stays in refreshing mode while each setParameter runs.
            	 MxSystem.getMxSystem().refreshing(true);
                for (Parameter clParam : clUpdateParamList)
                {
                    this.m_clParameterManager.setParameter(clParam);
                }
                MxSystem.getMxSystem().refreshing(false);
                // Reset so that the clock-source change is not returned when no AudioFreq
                // parameter exists.
                clUpdateParamList = null;
            }
        }

        clParameter = getParameter("AudioFreq");
        if (clParameter != null)
        {
            clUpdateParamList = this.verifyValueForAudioFreq(null, clParameter, true);
            if (!bUpdateAfter && (clUpdateParamList != null))
            {
            	 MxSystem.getMxSystem().refreshing(true);
                for (Parameter clParam : clUpdateParamList)
                {
                    this.m_clParameterManager.setParameter(clParam);
                }
                MxSystem.getMxSystem().refreshing(false);
            }
            // Re-applies the invalid mark by name to every listed parameter, including ones
            // flagged by earlier checks that this pass did not revisit.
            if (isErrorDetected())
            {
                for (String clParamName : m_clParamInvalidNameList)
                {
                    clParameter = getParameter(clParamName);
                    if (clParameter != null)
                    {
                        clParameter.setValid(false);
                    }
                }
            }
        }
        return clUpdateParamList;
    }

    /**
     * Returns the live list, not a copy, so callers see later additions and clears; it is null
     * when the constructor found no parameters.
     */
    public List<String> getParamInvalidList()
    {
        return m_clParamInvalidNameList;
    }

    public void clearParamInvalidList()
    {
        if (m_clParamInvalidNameList != null)
        {
            m_clParamInvalidNameList.clear();
        }
    }

    /**
     * False both when the list was never created and when it is empty.
     */
    public boolean isErrorDetected()
    {
        boolean bReturn = false;
        if (m_clParamInvalidNameList != null)
        {
            bReturn = !m_clParamInvalidNameList.isEmpty();
        }
        return bReturn;
    }

    /**
     * Entry point when AudioFreq or AudioFreqCustom is edited. It resolves the wanted rate in Hz,
     * takes the frame length from DataFormat (16 for I2S_DATAFORMAT_16B, else 32) and master-clock
     * mode from MCLKOutput, then delegates. It returns null when the clock is 0, when the rate
     * cannot be decoded, or when nothing changed.
     */
    public List<Parameter> verifyValueForAudioFreq(Component clParent, Parameter clSourceParameter, boolean bFirstVerify)
    {
        List<Parameter> clUpdateParam = null;
        boolean bMasterClockMode = false;
        int iFrameLength = 32;
        double dIpClockFrequency = 0;
        if (this.m_clRccService != null)
        {
            dIpClockFrequency = getClockValue();
        }

        log.info("I2S Clock Value : " + dIpClockFrequency);

        if (dIpClockFrequency > 0)
        {
            // A parameter marked invalid earlier gets a fresh chance: it is made valid and one
            // occurrence of its name is removed before the new check, which re-adds the name if it
            // still fails.
            if (!clSourceParameter.getValid())
            {
                clSourceParameter.setValid(true);
                int iIndex = this.m_clParamInvalidNameList.indexOf(clSourceParameter.getName());
                if (iIndex != -1)
                {
                    this.m_clParamInvalidNameList.remove(iIndex);
                }
            }

            String sAudioFreq = clSourceParameter.getName();
            Integer clAudioFreq;
            String sAudioFreqSelection  = clSourceParameter.getCurrentValue();
            // The custom path reads AudioFreqCustom in Hz, while other selections carry kHz in
            // their comment.
            double dUnit = 1000.0;
            // The custom path is also taken when the edited parameter is AudioFreqCustom itself,
            // whatever AudioFreq currently selects.
            if ((sAudioFreqSelection.equals("AudioFreqCustomValue")) || (sAudioFreq.equals("AudioFreqCustom")))
            {
                Parameter clParameterI2sCustom = getParameter("AudioFreqCustom");
                clAudioFreq =  Integer.decode(clParameterI2sCustom.getCurrentValue());
                dUnit = 1.0;
            }
            else
            {
                // Only the integer before the first space of the comment is used, so a comment
                // starting with 48 gives 48 and then 48000 Hz. A fractional leading number does
                // not decode, which leaves clAudioFreq null and skips the check.
                clAudioFreq = decodeString(clSourceParameter.getCurrentValueComment());
            }

            if (clAudioFreq != null)
            {
                int iAudioFreq = (int)(clAudioFreq * dUnit);

                Parameter clParameter = getParameter("DataFormat");
                if ((clParameter != null) && (clParameter.getCurrentValue().equals("I2S_DATAFORMAT_16B")))
                {
                    iFrameLength = 16;
                }
                // MCLKOutput is read from the IP's reference parameters rather than from the
                // manager's list.
                RefParameter clMCKParameter = this.m_clIp.getRefParameter("MCLKOutput");
                if ((clMCKParameter != null) && (this.m_clIp.getParameterValue(clMCKParameter).equals("I2S_MCLKOUTPUT_ENABLE")))
                {
                    bMasterClockMode = true;
                }

                clUpdateParam = this.verifyValueAudioFreq(clParent, clSourceParameter, dIpClockFrequency, iAudioFreq,
                        iFrameLength, bMasterClockMode, bFirstVerify);
            }
        }
        return clUpdateParam;
    }

    /**
     * Keeps ClockSource equal to the clock name the RCC service reports for this instance. When
     * they differ, the dialog appears only on user edits, and the parameter is switched to the
     * matching possible value. If the RCC name is not among the possible values, nothing changes
     * and null is returned.
     */
    public List<Parameter> verifyClockSource(Component clParent, Parameter clSourceParameter, boolean bFirstVerify)
    {
        List<Parameter> clUpdateParam = null;
        String sSourceClock = "";
        if (this.m_clRccService != null)
        {
            sSourceClock = this.m_clRccService.getClockName(this.m_clIp.getInstanceName());
        }

        // An empty name, as when no RCC service is set, leaves the parameter as is.
        if (!sSourceClock.isEmpty() && !sSourceClock.equals(clSourceParameter.getCurrentValue()))
        {
            if (!bFirstVerify)
            {
                String sErrorSentence = "Source Clock Frequency (" + clSourceParameter.getCurrentValueComment()
                        + ") cannot be set on this interface.\nYou need to change this setting on 'Clock Setting' Tab.";
                JOptionPane.showMessageDialog(clParent, sErrorSentence, "Parameter Error",
                        JOptionPane.ERROR_MESSAGE);
            }
            int iIndex = clSourceParameter.getPossibleValues().indexOf(sSourceClock);
            if (iIndex != -1)
            {
                clSourceParameter.setCurrentValue(clSourceParameter.getPossibleValues().get(iIndex));
                clUpdateParam = new ArrayList<Parameter>();
                clUpdateParam.add(clSourceParameter);
            }
        }

        return clUpdateParam;
    }

    /**
     * Entry point when the data format parameter is edited. The source parameter's own value sets
     * the frame length, while the rate is read from AudioFreq, or from AudioFreqCustom for the
     * custom selection. bFirstVerify is always false, so a failure shows a dialog and tries to
     * restore the previous data format.
     */
    public List<Parameter> verifyValueForFrameLength(Component clParent, Parameter clSourceParameter)
    {
        List<Parameter> clUpdateParam = null;
        Integer clAudioFreq = null;
        boolean bMasterClockMode = false;
        int iFrameLength = 32;
        double dIpClockFrequency = 0;
        if (this.m_clRccService != null)
        {
            // Unlike verifyValueForAudioFreq this reads the clock without logging.
            dIpClockFrequency = this.m_clRccService.getClockFrequency(this.m_clIp.getInstanceName());
        }

        if (dIpClockFrequency > 0)
        {
            if (!clSourceParameter.getValid())
            {
                clSourceParameter.setValid(true);
                int iIndex = this.m_clParamInvalidNameList.indexOf(clSourceParameter.getName());
                if (iIndex != -1)
                {
                    this.m_clParamInvalidNameList.remove(iIndex);
                }
            }

            if (clSourceParameter.getCurrentValue().equals("I2S_DATAFORMAT_16B"))
            {
                iFrameLength = 16;
            }
            double dUnit = 1000.0;
            Parameter clParameter = getParameter("AudioFreq");
            if ((clParameter != null) && (clParameter.getCurrentValue().equals("AudioFreqCustomValue")))
            {
                clAudioFreq = Integer.decode(getParameter("AudioFreqCustom").getCurrentValue());
                dUnit = 1.0;
            }
            else if (clParameter != null)
            {
                clAudioFreq = decodeString(clParameter.getCurrentValueComment());
            }

            // Without an AudioFreq parameter, clAudioFreq stays null and null is returned.
            if (clAudioFreq != null)
            {
                int iAudioFreq = (int)(clAudioFreq * dUnit);
                RefParameter masterCLKOutput = this.m_clIp.getRefParameter("MCLKOutput");
                if ((masterCLKOutput != null)
                        && (this.m_clIp.getParameterValue(masterCLKOutput).equals("I2S_MCLKOUTPUT_ENABLE")))
                {
                    bMasterClockMode = true;
                }

                clUpdateParam = this.verifyValueAudioFreq(clParent, clSourceParameter, dIpClockFrequency, iAudioFreq,
                        iFrameLength, bMasterClockMode, false);
            }
        }

        return clUpdateParam;
    }

    /**
     * Shared core of the verify methods. On success it writes the achieved rate into RealAudioFreq
     * and the relative error into ErrorAudioFreq, returning only the parameters whose text
     * changed. On a failed user edit it shows the error, retries with the source's previous value
     * and restores that value if it works. Otherwise the source is marked invalid. RealAudioFreq
     * and ErrorAudioFreq must exist, since they are used without a null check.
     */
    private List<Parameter> verifyValueAudioFreq(Component clParent, Parameter clSourceParameter,
            double dIpClockFrequency, int iAudioFreq, int iFrameLength, boolean bMasterClockMode,
            boolean bFirstVerify)
    {
        List<Parameter> clUpdateParam = null;

        Parameter clParameter;
        String sValue;

        int iRealAudioFreq = this.searchAudioFrequency(iAudioFreq, dIpClockFrequency, iFrameLength, bMasterClockMode);

        if (iRealAudioFreq > 0)
        {
            sValue = valueHelpString(iRealAudioFreq, "Hz");
            clParameter = getParameter("RealAudioFreq");
            if (!clParameter.getCurrentValue().equals(sValue))
            {
                clParameter.setCurrentValue(sValue);
                clUpdateParam = new ArrayList<Parameter>();
                clUpdateParam.add(clParameter);
            }

            if (iAudioFreq > 0)
            {
                // Signed error relative to the request; requesting 48000 and achieving 48387 gives
                // 38700/48000 = 0.80625, shown as 0.8 %.
                double dPercentError = ((iRealAudioFreq - iAudioFreq) * 100.) / iAudioFreq;

                // Truncates toward zero at two decimals, so -0.806 becomes -0.8 rather than -0.81.
                dPercentError = (int)(dPercentError * 100.) / 100.;

                sValue = String.valueOf(dPercentError) + " %"; //$NON-NLS-1$
            }
            else
            {
                sValue = "- %"; //$NON-NLS-1$
            }

            clParameter = getParameter("ErrorAudioFreq");
            if (!clParameter.getCurrentValue().equals(sValue))
            {
                clParameter.setCurrentValue(sValue);
                if (clUpdateParam == null)
                {
                    clUpdateParam = new ArrayList<Parameter>();
                }
                clUpdateParam.add(clParameter);
            }
        }
        else
        {
            if (!bFirstVerify)
            {
                // The failed search returns the negated divider, so negating it passes the divider
                // itself to the message.
                displayErrorMessage(clParent, dIpClockFrequency, iFrameLength, iAudioFreq,
                        -iRealAudioFreq, bMasterClockMode);

            	// Rebuilds the request from the previous selection. The custom path decodes its
            	// previous comment as Hz, and AudioFreq scales its previous kHz comment by 1000.
            	// Any other source is taken as the data format, whose previous value picks 16 or
            	// 32.
            	if (clSourceParameter.getName().equals("AudioFreqCustom"))
                {
                    iAudioFreq = 0;
                    Integer clAudioFreq = decodeString(clSourceParameter.getPreviousValueComment());
                    if (clAudioFreq != null)
                    {
                        iAudioFreq = clAudioFreq;
                    }
                }
                else if (clSourceParameter.getName().equals("AudioFreq"))
                {
                    iAudioFreq = 0;
                    Integer clAudioFreq = decodeString(clSourceParameter.getPreviousValueComment());
                    if (clAudioFreq != null)
                    {
                        iAudioFreq = (int)(clAudioFreq * 1000.0);
                    }
                }
                else
                {
                    iFrameLength = 32;
                    if (clSourceParameter.getPreviousValue().equals("I2S_DATAFORMAT_16B"))
                    {
                        iFrameLength = 16;
                    }
                	
                }
                iRealAudioFreq = this.searchAudioFrequency(iAudioFreq, dIpClockFrequency, iFrameLength,
                        bMasterClockMode);
                // Restoring the previous value leaves the source valid and returns only it; the
                // result fields keep the texts they had before this call.
                if (iRealAudioFreq > 0)
                {
                    clSourceParameter.setCurrentValue(clSourceParameter.getPreviousValue());
                    clUpdateParam = new ArrayList<Parameter>();
                    clUpdateParam.add(clSourceParameter);
                }
            }
            // Reached when the retry also failed or, on the first verify, right after the first
            // failed search; the name is appended even if it is already listed.
            if (iRealAudioFreq <= 0)
            {
                clSourceParameter.setValid(false);
                this.m_clParamInvalidNameList.add(clSourceParameter.getName());
                clUpdateParam = new ArrayList<Parameter>();
                clUpdateParam.add(clSourceParameter);

                // For the custom rate, the previous text is restored on the source and on the
                // AudioFreqCustom parameter looked up by name, the latter is marked valid, and the
                // result fields are left as they were.
                if (clSourceParameter.getName().equals("AudioFreqCustom"))
                {
                    clParameter = getParameter("AudioFreqCustom");
                    sValue = clSourceParameter.getPreviousValue();
                    clSourceParameter.setCurrentValue(sValue);
                    clParameter.setCurrentValue(sValue);
                    clParameter.setValid(true);
                    clUpdateParam.add(clParameter);
                }
                else
                {
                    // Other sources keep the edited value, stay invalid and blank the result
                    // fields, so no stale rate is shown.
                    clSourceParameter.setValid(false);
                    sValue = "- Hz"; //$NON-NLS-1$

                    clParameter = getParameter("RealAudioFreq");
                    if (!clParameter.getCurrentValue().equals(sValue))
                    {
                        clParameter.setCurrentValue(sValue);
                        clUpdateParam.add(clParameter);
                    }

                    sValue = "- %"; //$NON-NLS-1$
                    clParameter = getParameter("ErrorAudioFreq");
                    if (!clParameter.getCurrentValue().equals(sValue))
                    {
                        clParameter.setCurrentValue(sValue);
                        clUpdateParam.add(clParameter);
                    }

                }
            }
        }
        return clUpdateParam;
    }
    /**
     * Finds the divider and odd bit for the wanted rate and returns the achieved rate, or a value
     * of at most 0 on failure. It returns -1 when the rate or frame length is 0 and otherwise the
     * negated divider. Without master clock the clock is divided by 32 for a 16-bit frame and 64
     * for a 32-bit one, and with master clock by 256, the same factors calcRealAudioFreq uses.
     */
    private int searchAudioFrequency(int iAudioFreq, double dClockFrequency, int iFrameLength, boolean bMasterClockMode)
    {
        int iRealAudioFreq = -1;
        forbidden = false;

        if (iAudioFreq != 0 && iFrameLength != 0)
        {
            int iDivider;
            int packetlength;
            if (iFrameLength == 32)
            {
                packetlength = 2;
            }
            else
            {
                packetlength = 1;
            }

            int iOdd, iDiv2Odd;
            // Divider * 10, rounded to the nearest integer
            if (bMasterClockMode)
            {
                iDiv2Odd = (int)((((dClockFrequency / 256.0) * 10) / iAudioFreq) + 5);
            }
            else
            {
                iDiv2Odd = (int)((((dClockFrequency / (packetlength * 32.0)) * 10.0) / iAudioFreq) + 5.0);
            }

            // Example: a 48 MHz clock, 48000 Hz and a 16-bit frame without master clock give
            // 1500000*10/48000 = 312.5; adding 5 gives 317.5, which truncates to 317 and becomes
            // 31 here.
            iDiv2Odd = iDiv2Odd / 10;

            // The low bit becomes the odd flag and the rest the divider, so 31 splits into odd 1
            // and divider 15; 2*divider+odd rebuilds the total division.
            iOdd = iDiv2Odd & 0x01;
            iDivider = (iDiv2Odd - iOdd) / 2;

            // The first case is taken when I2SDIV equals Min_DivH7Cte, as set for STM32H7; both
            // cases reject dividers outside I2SDIV..Max_DivderCte by returning the negated
            // divider.
            switch (I2SDIV)
            {
                case Min_DivH7Cte:
                    if (iDivider >= I2SDIV && iDivider <= Max_DivderCte)
                    {
                        // When the range admits 0, the odd bit is forced to 1, giving a total
                        // division of 1.
                        if (iDivider == 0)
                        {
                            iOdd = 1;
                        }
                        // The pair odd = 1, divider = 1 is rejected; forbidden is set so
                        // displayErrorMessage shows the dedicated message instead of the
                        // too-high/too-low text; each search resets it.
                        if (iOdd == 1 && iDivider == 1) 
                        {
                        	forbidden = true;
                            // Returns -1, so the caller's negation passes divider 1 to
                            // displayErrorMessage; the break leaves the switch without computing a
                            // rate.
                            iRealAudioFreq = -iDivider;
                            break;
                        }
                        // For the trace above this yields 48000000/(32*31) = 48387 Hz.
                        iRealAudioFreq = calcRealAudioFreq(dClockFrequency, iFrameLength, iDivider, iOdd, bMasterClockMode);
                    }
                    else
                    {
                        iRealAudioFreq = -iDivider;
                    }
                    break;
                default:
                    if (iDivider >= I2SDIV && iDivider <= Max_DivderCte)
                    {
                        iRealAudioFreq = calcRealAudioFreq(dClockFrequency, iFrameLength, iDivider, iOdd, bMasterClockMode);
                    }
                    else
                    {
                        iRealAudioFreq = -iDivider;
                    }
                    break;
            }
        }
        return iRealAudioFreq;
    }

    /**
     * Inverts the search as clock / (frame factor * (2*divider + odd)), truncated to whole hertz.
     * The frame factor is 256 with master clock and twice the frame length otherwise.
     */
    private int calcRealAudioFreq(double dClockFrequency, int iFrameLength, int iDivider, int iOdd, boolean bMasterClockMode)
    {
        double dRealAudioFreq;
        int iRealAudioFreq;
        if (bMasterClockMode)
        {
            dRealAudioFreq = dClockFrequency / (256 * ((iDivider * 2) + iOdd));
        }
        else
        {
            dRealAudioFreq = dClockFrequency / ((iFrameLength * 2) * ((iDivider * 2) + iOdd));
        }

        iRealAudioFreq = (int)dRealAudioFreq;

        log.info("AudioClock : " + iRealAudioFreq + "Divider : " + iDivider + "Odd : " + iOdd);
        return iRealAudioFreq;
    }
    
    /**
     * Returns the midpoint of a clock range that would serve the rate, used as the hint in the
     * error dialog. At the minimum divider, the range spans total divisions 2*I2SDIV-1 to
     * 2*I2SDIV, and any other divider uses 511 to 512. Example: 48000 Hz with a 16-bit frame, no
     * master clock and a non-minimum divider gives (786432000 + 784896000)/2 = 785664000.
     */
    private double calcClockFreq(int iAudioFreq, int iFrameLength, int iDivider, int iOdd, boolean bMasterClockMode)
    {
    	double dClockFrequencyHigh;
    	double dClockFrequencyLow;
    	double dClockFrequency;

        int iFrameMult = 256;

        if (!bMasterClockMode)
        {
        	iFrameMult = iFrameLength *2;
        }

        if (iDivider == I2SDIV) {
        	dClockFrequencyHigh = (double)iAudioFreq * (iFrameMult * ((I2SDIV * 2) + 0));
        	dClockFrequencyLow  = (double)iAudioFreq * (iFrameMult * (((I2SDIV - 1) * 2) + 1));
        } else {
        	dClockFrequencyHigh = (double)iAudioFreq * (iFrameMult * (511 + 1));
        	dClockFrequencyLow  = (double)iAudioFreq * (iFrameMult * (511));
        }
        
        dClockFrequency = (dClockFrequencyHigh + dClockFrequencyLow) / 2.0;

        return dClockFrequency;

    }

    /**
     * Builds the dialog text from the divider recovered from the failed search. When forbidden is
     * set, it shows only the fixed message. Otherwise, a divider below I2SDIV gives the too-low
     * text with a higher-clock hint at the minimum divider, and any other divider gives the
     * too-high text with a lower-clock hint for Max_DivderCte.
     */
    private void displayErrorMessage(Component clParent, double dClockFrequency, int iFrameLength, int iAudioFreq,
            int iDivider, boolean bMasterClockMode)
    {
        String sErrorSentence = ""; //$NON-NLS-1$
        String sDivSentence = "";
        double dBetterClockFrequency;

        String sBetterSentence = ""; //$NON-NLS-1$

        dBetterClockFrequency = 0.0;
        
        sErrorSentence = "With this ";
        if (!this.m_sClockSourceName.isEmpty())
        {
            sErrorSentence += this.m_sClockSourceName; // clock name
        }
        else
        {
            sErrorSentence += "I2S";
        }
        
        if (forbidden)
        {
        	JOptionPane.showMessageDialog(clParent,"Forbidden values : ODD = I2SDIV = 1", "Parameter Error",
                    JOptionPane.ERROR_MESSAGE);
        }
        else
        {
	        if (iDivider < I2SDIV)
	        {
	            sDivSentence = "low";
	            sBetterSentence = "higher";
	            dBetterClockFrequency = calcClockFreq(iAudioFreq, iFrameLength, I2SDIV, 0, bMasterClockMode);
	        }
	        else
	        {
	            sDivSentence = "high";
	            sBetterSentence = "lower";
	            dBetterClockFrequency = calcClockFreq(iAudioFreq, iFrameLength, Max_DivderCte, 1, bMasterClockMode);
	        }
	
	        // The clock is cast to long before formatting, so fractions of a hertz are dropped;
	        // 48000000 prints as 48.0 MHz.
	        sErrorSentence += " Clock (" + valueHelpString((long)dClockFrequency, "Hz")+ ")," + " the divider value ("
	                    + String.valueOf(iDivider) + ") is too " + sDivSentence + " to obtain the desired Audio Frequency("
	                    + valueHelpString(iAudioFreq, "Hz") + ").\nThe I2S Clock must be " + sBetterSentence + " than ("
	                    + valueHelpString((long)dBetterClockFrequency, "Hz") + ").";
	        JOptionPane.showMessageDialog(clParent, sErrorSentence, "Parameter Error",
	                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Linear scan of the manager's current list that returns the first parameter with a matching
     * name, or null when none matches or the list is null.
     */
    private Parameter getParameter(String sParameterName)
    {
        Parameter clFoundParam = null;
        List<Parameter> clParamList = this.m_clParameterManager.getIpParameters();
        if (clParamList != null)
        {
            for (Parameter clParam : clParamList)
            {
                if (clParam.getName().equals(sParameterName))
                {
                    clFoundParam = clParam;
                    break;
                }
            }
        }
        return clFoundParam;
    }

    /**
     * 
     * @return IP clock frequency
     */
    protected double getClockValue()
    {
        // Queried by instance name on each call, so clock-tree edits are seen at the next verify;
        // it needs m_clRccService, which both callers check first.
        double dValue = 0;
        dValue = this.m_clRccService.getClockFrequency(this.m_clIp.getInstanceName());

        log.info(dValue);
        return dValue;
    }

    /**
     * Parses the token before the first space with Integer.decode, so hex forms such as 0x10 are
     * accepted and a leading 0 reads as octal. Null input or unparsable text gives null.
     */
    protected Integer decodeString(String sValue)
    {
        int iIndex;
        Integer clValue = null;

        if (sValue != null)
        {
            iIndex = sValue.indexOf(" "); //$NON-NLS-1$
            if (iIndex == -1)
            {
                iIndex = sValue.length();
            }

            try
            {
                clValue = Integer.decode(sValue.substring(0, iIndex));
            }
            catch (NumberFormatException e)
            {}
        }
        return clValue;
    }

    /**
     * Formats a value with its unit, scaling by 1000 or 1000000 only when strictly above those
     * limits: 48387 Hz gives 48.387 KHz, 1000 stays 1000 Hz, and 1000000 gives 1000.0 KHz. A null
     * or empty unit returns the bare number.
     */
    protected String valueHelpString(long iValue, String sUnit)
    {
        float fValue;

        String sFinalText = String.valueOf(iValue);

        if (sUnit == null)
        {
            sUnit = ""; //$NON-NLS-1$
        }

        if (!sUnit.isEmpty())
        {
            sFinalText = sFinalText + " " + sUnit; //$NON-NLS-1$
            fValue = iValue;

            if (fValue > 1000000)
            {
                fValue = (float)(fValue / 1000000.0);
                sFinalText = fValue + " M" + sUnit; //$NON-NLS-1$
            }
            else
            {
                if (fValue > 1000)
                {
                    fValue = (float)(fValue / 1000.0);
                    sFinalText = fValue + " K" + sUnit; //$NON-NLS-1$
                }
            }
        }

        return sFinalText;
    }
}
