/*
 * Reads and writes a user-defined curve as text. The file holds a comment block of fixed
 * instructions, then a data block of "level,percent" lines. Writing scales each input RDL (0..100)
 * to a 0..255 digital level. Reading feeds every line through a small state machine and gathers
 * the pairs in a sorted map. It then rescales the levels so the largest becomes 100 and rejects
 * empty or non-monotonic data. The parse state and the raw map are instance fields that are never
 * reset, so a later read on the same instance starts from the earlier state and data.
 */
package com.garrolor.dt.commons.quality.gammamodels.userdefined;

import com.garrolor.dt.commons.edid.DataFilehandler;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.DTMath;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.InputRdlToOutputRdlValue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;

public class UserDefinedDataFileHandler implements DataFilehandler<SortedSet<InputRdlToOutputRdlValue>> {

    /**
     * Tags are written by their enum names; on reading they are matched case-insensitively,
     * anywhere within a line.
     */
    private enum FileTag { BEGIN_COMMENT, 
                           END_COMMENT, 
                           BEGIN_DATA,
                           END_DATA 
                         };

    /**
     * START may move straight to READING_DATA, so the comment block is optional when reading.
     */
    private enum FileHandlerState { START,
                                    READING_COMMENT,
                                    COMMENT_READ_DONE, 
                                    READING_DATA,
                                    DATA_READ_DONE      
                                   };
    
    private FileHandlerState state;
    /**
     * Keyed by the first column as parsed; a TreeMap, so lastKey is the largest level, which the
     * rescaling in readFromFile relies on.
     */
    private SortedMap<Double, Double> rawDataMap;

    public UserDefinedDataFileHandler() {
        super();
    }

    @Override
    public final byte[] getDataStringAsByteArray(SortedSet<InputRdlToOutputRdlValue> data) throws IOException {
        
        StringBuffer buffer = new StringBuffer();
        buffer.append(UserDefinedDataFileHandler.FileTag.BEGIN_COMMENT+",\n");
        buffer.append(getCommentString());
        buffer.append(UserDefinedDataFileHandler.FileTag.END_COMMENT+",\n");

        buffer.append(UserDefinedDataFileHandler.FileTag.BEGIN_DATA+",\n");
        for (InputRdlToOutputRdlValue value : data) {
            // Maps 0..100 onto 0..255 with Math.round; for example, 50 gives 127.5, which rounds
            // to 128.
            long inputDdl = Math.round((value.getInputRdlValue().doubleValue() / 100.0) * 255.0);
          
            buffer.append(String.format("%s,%s\n",inputDdl , value.getOutputRdlValue()));
        }
        buffer.append(UserDefinedDataFileHandler.FileTag.END_DATA+",\n");
        // String.getBytes uses the platform default charset.
        return buffer.toString().getBytes();
    }

    @Override
    public final SortedSet<InputRdlToOutputRdlValue> readFromFile(File file) throws IOException, InvalidDataFormatException {
        
        // FileUtils.readLines(File) decodes with the platform default charset.
        List<String> lines = FileUtils.readLines(file);
        for (String line : lines) {
            parseLine(line);
        }
        
        SortedSet<InputRdlToOutputRdlValue> set = new TreeSet<InputRdlToOutputRdlValue>();
        if(getRawDataMap().size()>0){
	        Double maxValue = getRawDataMap().lastKey();
	        // Scales so the largest level becomes 100; for example, keys 0, 128 and 255 give a
	        // factor of 100/255, mapping 128 to about 50.2. A largest key of 0 gives an infinite
	        // factor.
	        Double factor = (100d / maxValue);
	        for (Double inputDDL : getRawDataMap().keySet()) {
	            // The second column is used unchanged as the output level, in the 0..100 range
	            // described in the comment text.
	            set.add(new InputRdlToOutputRdlValue(new RelativeDrivingLevel(inputDDL*factor), new RelativeDrivingLevel(getRawDataMap().get(inputDDL))));
	        }
	
	        // Checks the output levels, taken in the set's iteration order, with
	        // DTMath.isMonotonic; a failure raises the luminanceMonotonicError message.
	        if (!DTMath.isMonotonic(true, true, new Comparator<InputRdlToOutputRdlValue>() {
	            @Override
	            public int compare(InputRdlToOutputRdlValue o1,
	                    InputRdlToOutputRdlValue o2) {
	                return o1.getOutputRdl().compareTo(o2.getOutputRdl());
	
	            }
	
	        }, Arrays.asList(set.toArray(new InputRdlToOutputRdlValue[set.size()])))) {
	        	throw new InvalidDataFormatException(MessageFormat.getMessageFromBundle("messages", "userDefinedData.luminanceMonotonicError"));
	        }
	        
	        return set;
        } else {
        	// Reached when no data line was parsed, for example when the file has no BEGIN_DATA
        	// line.
        	throw new InvalidDataFormatException(MessageFormat.getMessageFromBundle("messages", "userDefinedData.invalidDataError"));
        }
    }

    @Override
    public final void writeToFile(File file, SortedSet<InputRdlToOutputRdlValue> data) throws IOException {
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));

        writer.write(UserDefinedDataFileHandler.FileTag.BEGIN_COMMENT+",\n");
        writer.write(getCommentString());
       
        writer.write(UserDefinedDataFileHandler.FileTag.END_COMMENT+",\n");

        writer.write(UserDefinedDataFileHandler.FileTag.BEGIN_DATA+",\n");
        for (InputRdlToOutputRdlValue value : data) {
            // Uses the same 0..255 conversion as getDataStringAsByteArray, so both produce
            // identical content.
            long inputDdl = Math.round((value.getInputRdlValue().doubleValue() / 100.0) * 255.0);
            writer.write(String.format("%s,%s\n",inputDdl , value.getOutputRdlValue()));
        }
        writer.write(UserDefinedDataFileHandler.FileTag.END_DATA+",\n");
        writer.close();

    }

    /**
     * Each line ends in ",\n" so it reads as a one-cell row. On reading, these lines fall in the
     * comment state, where only END_COMMENT or END_DATA have an effect. Adding either word to this
     * text would change how the file parses.
     */
    private String getCommentString() {
        String comment="Attention: This file is for us-number format. It can be edited with Microsoft Excel or any Text Editor.,\n";
        comment+="Column1 and Column2 must be seperated with Comma (Standard in english Microsoft Excel) and the decimal symbol must be a dot (Standard in english Microsoft Excel),\n";
        comment+="The first column after BEGIN_DATA is the digital driving level (0..255). You're free in choosing the step-width,\n";
        comment+="The second column is the percental luminance (0..100) that you would like at this digital driving level.,\n";
        comment+="\"To work with a technical Lmin, please do not use this file, but the Dialog in \"\"Desired Luminance Values\"\" of SMfitACT during Calibration\",\n";
        return comment;
    }

    private SortedMap<Double, Double> getRawDataMap() {
        if (rawDataMap == null) {
            rawDataMap = new TreeMap<Double, Double>();
        }
        return rawDataMap;
    }

    private FileHandlerState getState() {
        if (state == null) {
            state = FileHandlerState.START;
        }
        return state;
    }

    private void parseDataLine(String line) throws InvalidDataFormatException {
    	// if it is the German or a different locale, we convert the , to a . 
    	String adaptedLine = line;
    	// Lines containing ';' are treated as using comma decimals; for example, "12,5;40" becomes
    	// "12.5,40".
    	if(line.indexOf(';')>=0){
    		adaptedLine = line.replace(',', '.');
    		adaptedLine = adaptedLine.replace(';', ',');
    	}
    	
        // split drops trailing empty strings, so the written "128,50," still yields two fields. A
        // line with fewer than two fields, or with non-numeric text, throws an unchecked exception
        // instead of InvalidDataFormatException.
        String[] data = adaptedLine.split(",");
        // Duplicates are detected after parsing, so "128" and "128.0" collide.
        if (getRawDataMap().containsKey(Double.parseDouble(data[0]))) {
        	throw new InvalidDataFormatException(MessageFormat.getMessageFromBundle("messages", "userDefinedData.ddlAlreadyExitsError"));
        } else {
            getRawDataMap().put(Double.parseDouble(data[0]), Double.parseDouble(data[1]));
        }
    }
    

    private void parseLine(String line) throws InvalidDataFormatException {
        // Upper-casing makes the tag search case-insensitive; data lines are also parsed in this
        // upper-cased form.
        String upperCaseLine = line.toUpperCase();
        switch (getState()) {
            case START:
                if (upperCaseLine.indexOf(FileTag.BEGIN_COMMENT.name()) >= 0) {
                    setState(FileHandlerState.READING_COMMENT);
                } else if (upperCaseLine.indexOf(FileTag.BEGIN_DATA.name()) >= 0) {
                    setState(FileHandlerState.READING_DATA);
                } else {
                    // Lines before any BEGIN tag are logged and skipped rather than rejected.
                    LogHelper.warn(this, "Line "+line +" not expected at state " + getState() + "! -> Ignored");
                }
                break;
            // Between the end of the comment and BEGIN_DATA, all other lines are silently ignored.
            case COMMENT_READ_DONE:     
                if (upperCaseLine.indexOf(FileTag.BEGIN_DATA.name()) >= 0) {
                    setState(FileHandlerState.READING_DATA);
                }
                
                break;
            case READING_COMMENT:                             
                if (upperCaseLine.indexOf(FileTag.END_COMMENT.name()) >= 0) {
                    setState(FileHandlerState.COMMENT_READ_DONE);
                } else if (upperCaseLine.indexOf(FileTag.END_DATA.name()) >= 0) {
                	throw new InvalidDataFormatException(MessageFormat.getMessageFromBundle("messages", "userDefinedGamma.error.noModelData"));
                }
                break;
            
            case READING_DATA:    
                if (upperCaseLine.indexOf(FileTag.END_DATA.name()) >= 0) {
                    setState(FileHandlerState.DATA_READ_DONE);
                
                } else {
                    parseDataLine(upperCaseLine);
                }
                break;
            // Everything after END_DATA is ignored.
            case DATA_READ_DONE:
                break;
            // Every current state has a case, so this is reached only if a state is added without
            // one.
            default:
                throw new IllegalStateException("Invalid state: " + getState());
        }
    }

    private void setState(FileHandlerState state) {
        this.state = state;
    }

}
