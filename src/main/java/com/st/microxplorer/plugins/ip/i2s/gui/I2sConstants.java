/*
 * Holds the string keys of the I2S parameters of interest, a few of their expected values, and
 * integer divider bounds.
 */
package com.st.microxplorer.plugins.ip.i2s.gui;

/*
*  Constants
*/
public interface I2sConstants {

	// List of the interesting Ip Parameters
	// 1st : Audio Frequency
	public static final String Parameter_AudioFreqCte =  "AudioFreq";
	public static final String Parameter_AudioFreqCustomCte =  "AudioFreqCustom";
	public static final String Parameter_AudioFreqCustomValueCte =  "AudioFreqCustomValue";
	public static final String Parameter_RealAudioFreqCte =  "RealAudioFreq";
	public static final String Parameter_ErrorAudioFreqCte =  "ErrorAudioFreq";

	// 2nd : Frame Length
	public static final String Parameter_FrameLengthCte =  "DataFormat";
	/**
	 * One value for the DataFormat key that Parameter_FrameLengthCte names.
	 */
	public static final String DataFormat_16BitsCte =  "I2S_DATAFORMAT_16B";
	// 3rd : Master Clock
	public static final String Parameter_MasterOutCte =  "MCLKOutput";
	/**
	 * Value for the MCLKOutput key that turns the master clock output on.
	 */
	public static final String MasterClock_OutputCte =  "I2S_MCLKOUTPUT_ENABLE";
	// 4th : Clock Source
  public static final String Parameter_ClockSourceCte =  "ClockSource";

  /**
   * With Max_DivderCte this sets a divider range of 2 to 255.
   */
  public static final int Min_DivderCte= 2;
  /**
   * A separate lower bound of 0, below Min_DivderCte's 2.
   */
  public static final int Min_DivH7Cte = 0;
  public static final int Max_DivderCte= 255;
}
