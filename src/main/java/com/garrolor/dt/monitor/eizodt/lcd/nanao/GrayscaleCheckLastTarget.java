package com.garrolor.dt.monitor.eizodt.lcd.nanao;

/**
 * The value instance saved to file.
 *
 */
public class GrayscaleCheckLastTarget
{
    /** Maximum brightness. */
    private double lmax;
    
    /** Minimum brightness. */
    private double lmin;
    
    /** The display function name. */
    private DisplayFunc funcName;
    
    /** The display function name extension. */
    private double funcNameExtension;
    
    /** User file. */
    private byte[] userFile;
    
    /** Percentage display. */
    private boolean percentFlg;
    
    /** AAPM mode. */
    private boolean aapmFlg;
    
    
    /**
     * The function to set the target value.<br>
     *
     * @param lmax Maximum brightness
     * @param lmin Minimum brightness
     * @param funcName Display function
     * @param funcNameExtension Display function extension
     * @param userFile User File
     * @param percentFlg Percentage display mode
     * @param aapmFlg AAPM mode
     */
    public GrayscaleCheckLastTarget( double lmax, double lmin,
            DisplayFunc funcName, double funcNameExtension,
            byte[] userFile, boolean percentFlg, boolean aapmFlg )
    {
        // Values are stored as given, and there are no setters. userFile is kept by reference and
        // getUserFile returns that same array, so changes to it through either side show up in
        // this object. funcName is not checked for null.
        this.lmax = lmax;
        this.lmin = lmin;
        this.funcName = funcName;
        this.funcNameExtension = funcNameExtension;
        this.userFile = userFile;
        this.percentFlg = percentFlg;
        this.aapmFlg = aapmFlg;
    }

    /**
     * Method to get the AAPM mode.
     *
     * @return AAPM mode
     */
    public boolean getAapmFlg()
    {
        return this.aapmFlg;
    }

    /**
     * Method to get the display function name.
     *
     * @return Display function name
     */
    public DisplayFunc getFuncName()
    {
        return this.funcName;
    }

    /**
     * Method to get the display function name expansion command.
     *
     * @return Display function name expansion command
     */
    public double getFuncNameExtension()
    {
        return this.funcNameExtension;
    }

    /**
     * Method to get the maximum brightness.
     *
     * @return the maximum brightness
     */
    public double getLmax()
    {
        return this.lmax;
    }

    /**
     * Method to get the minimum brightness.
     *
     * @return the minimum brightness
     */
    public double getLmin()
    {
        return this.lmin;
    }

    /**
     * Method to get the percentage mode.
     *
     * @return percentage mode
     */
    public boolean getPercentFlg()
    {
        return this.percentFlg;
    }

    /**
     * Method to get the user file.
     *
     * @return user file
     */
    public byte[] getUserFile()
    {
        // Returns the array passed to the constructor, not a copy.
        return this.userFile;
    }
}
