/*
 * A Swing tool that builds a firmware update file from a properties file. main asks the user to
 * choose a .properties file and loads it. getGeneratorFromProperties parses the program id,
 * version list, compatible LCD IDs, input file names and output naming parts, asks for an A5E
 * number, and fills the fields through setters. writeOutput then encodes the input files with
 * DefaultHiresFirmwareEncoder and writes the bytes to the output file. Errors appear in message
 * dialogs, and cancelling a dialog ends the run without output.
 */
package com.garrolor.dt.commons.firmwareupgrade.hires;

import com.garrolor.dt.commons.exceptions.ExceptionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FileUtils;

/**
 * getGeneratorFromProperties fills every field through the setters before writeOutput reads them.
 */
public final class UpdateFileGenerator {
  private File[] inputFiles;
  private List<Long> lcdIds;
  private File outputFile;
  private FirmwareProgramType programType;
  private List<Integer> versionInfos;

  private UpdateFileGenerator() {
    // prevent instantiation from outside
  }

  public static void main(String[] args) {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setDialogTitle("Select Property File");
    fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
    fileChooser.setFileFilter(new FileFilter() {

      @Override
      public boolean accept(File file) {
        String name = file.getName();
        // Directories are accepted so the user can move through folders in the chooser.
        if (file.isDirectory() || name.endsWith(".properties")) {
          return true;
        }
        return false;
      }

      @Override
      public String getDescription() {
        return "Property files";
      }

    });

    File propertyFile = null;
    if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
      propertyFile = fileChooser.getSelectedFile();
    } else {
      // dialog cancelled
      return;
    }

    Properties properties = new Properties();
    try {
      properties.load(new FileInputStream(propertyFile));
    } catch (FileNotFoundException e) {
      showExceptionAndExit(e);
      return;
    } catch (IOException e) {
      showExceptionAndExit(e);
      return;
    }

    try {
      // The chooser's current directory plus a slash becomes the prefix for the input file names
      // and the output file name.
      String directory = fileChooser.getCurrentDirectory() + "/";
      UpdateFileGenerator creator = getGeneratorFromProperties(properties, directory);
      if (creator == null) {
        // dialog cancelled
        return;
      }
      creator.writeOutput();
    } catch (Exception e) {
      ExceptionHelper.handleCancellation(e);
      JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
  }

  private static UpdateFileGenerator getGeneratorFromProperties(Properties properties, String directory) {
    UpdateFileGenerator creator = new UpdateFileGenerator();

    // A missing or non-numeric program.id makes parseInt throw NumberFormatException, which is
    // reported by the catch in main.
    creator.setProgramType(FirmwareProgramType.fromId(Integer.parseInt(properties.getProperty("program.id"))));
    int esNumber = Integer.parseInt(properties.getProperty("es.number"));
    // The list is comma separated and each entry is trimmed, so "1, 2,3" gives [1, 2, 3]; a
    // missing property throws NullPointerException at split.
    String[] versionStrings = properties.getProperty("infos.version").split(",");
    List<Integer> versionInfos = new ArrayList<Integer>();
    for (String version : versionStrings) {
      try {
        versionInfos.add(Integer.parseInt(version.trim()));
      } catch (NumberFormatException e) {
        // Shows the message and ends the process, so one bad entry stops the whole run.
        showExceptionAndExit(e);
      }
    }
    creator.setVersionInfos(versionInfos);
    String lcdIDs = properties.getProperty("compatible.lcd.ids");
    if (lcdIDs == null) {
      throw new NullPointerException("compatible.lcd.ids are not set!");
    }
    List<Long> idList = new ArrayList<Long>();
    for (String id : lcdIDs.split(",")) {
      try {
        idList.add(Long.valueOf(id.trim()));
      } catch (NumberFormatException e) {
        showExceptionAndExit(e);
      }
    }
    creator.setLcdIds(idList);
    String[] fileNames = properties.getProperty("input.files").split(",");
    File[] inputFiles = new File[fileNames.length];
    for (int i = 0; i < fileNames.length; i++) {
      // Names are not trimmed, so with "a.bin, b.bin" the second path becomes directory + "
      // b.bin".
      inputFiles[i] = new File(directory + fileNames[i]);
    }
    creator.setInputFiles(inputFiles);
    String outfileExtension = properties.getProperty("outfile.extension");

    // add a combobox to select the A5E number
    String[] a5eNumbers = properties.getProperty("a5e.numbers").split(",");
    // The first number is preselected; null means the dialog was cancelled.
    String a5e = (String) JOptionPane.showInputDialog(null, "Select A5E number", "A5E number", JOptionPane.QUESTION_MESSAGE, null, a5eNumbers, a5eNumbers[0]);
    if (a5e == null) {
      return null;
    }

    // The last field is padded to two digits: directory "/fw/", a5e "X1", naming "_ES", esNumber 3
    // and extension "upd" give "/fw/X1_ES03.upd". Values of 100 or more simply print more digits.
    creator.setOutputFile(new File(String.format("%1$s%2$s%3$s%4$02d.%5$s", directory, a5e, properties.getProperty("outfile.naming"), esNumber, outfileExtension)));

    return creator;
  }

  private static void showExceptionAndExit(Exception e) {
    JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    // The process exits with status 0 even though an error was shown.
    System.exit(0);
  }

  private HiresFirmwareEncoder createHiresFirmwareEncoder() throws IOException {
    // The encoder reads every input file here, so a missing file surfaces as an IOException in
    // writeOutput.
    return new DefaultHiresFirmwareEncoder(getProgramType(), getInputFiles(), getVersionInfos(), getLcdIds());
  }

  private File[] getInputFiles() {
    return inputFiles;
  }

  private List<Long> getLcdIds() {
    return lcdIds;
  }

  private File getOutputFile() {
    return outputFile;
  }

  private FirmwareProgramType getProgramType() {
    return programType;
  }

  private List<Integer> getVersionInfos() {
    return versionInfos;
  }

  private void setInputFiles(File[] inputFiles) {
    if (inputFiles == null) {
      throw new NullPointerException("Files are not set!");
    }
    this.inputFiles = inputFiles;
  }

  private void setLcdIds(List<Long> lcdIds) {
    this.lcdIds = lcdIds;
  }

  private void setOutputFile(File output) {
    outputFile = output;
  }

  private void setProgramType(FirmwareProgramType programType) {
    this.programType = programType;
  }

  private void setVersionInfos(List<Integer> versionInfos) {
    this.versionInfos = versionInfos;
  }

  private void writeOutput() throws Exception {
    HiresFirmwareEncoder encoder = createHiresFirmwareEncoder();

    // FileUtils creates missing parent directories and overwrites any existing output file.
    FileUtils.writeByteArrayToFile(getOutputFile(), encoder.createFileData());
  }
}
