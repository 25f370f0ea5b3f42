/*
 * Lets a user pick one or more binary files, packs them into a single byte buffer at fixed 1 MiB
 * slots, and saves that buffer as a PNG picture next to the first selected file. main reads the
 * files and calls createPng, which spreads the bytes over a width×height pixel buffer, renders it
 * through DataTestpattern and writes it with ImageIO.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.scd56800;

import com.garrolor.dt.patgen.jai.JAIUtils;
import com.garrolor.dt.patgen.testpattern.DataTestpattern;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import org.apache.commons.io.FileUtils;

public final class DataPictureGenerator
{
    private DataPictureGenerator()
    {
    }

    public void createPng(final int width, final int height,
                          final byte[] data,
                          final int pixelPerByte,
                          final String filename) throws IOException
    {
        final int count = width * height;
        final byte[] pictureData = new byte[count];
        for (int i = 0; i < data.length; i++)
        {
            // Byte i lands on pixel pixelPerByte*i and the pixels in between stay zero, e.g. with
            // 2 each data byte is followed by a zero pixel; pixelPerByte*(data.length-1) must stay
            // below width*height.
            pictureData[pixelPerByte * i] = data[i];
        }

        final Image image = new DataTestpattern(pictureData).createImage(width, height);
        ImageIO.setUseCache(false);
        ImageIO.write(JAIUtils.toBufferedImage(image), "png", new File(filename));
    }

    public static void main(String[] args) throws IOException
    {
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setMultiSelectionEnabled(true);

        if (JFileChooser.APPROVE_OPTION != fileChooser.showOpenDialog(null))
        {
            return;
        }
        final File[] dataFile = fileChooser.getSelectedFiles();
        final int programSizeInFlash = (1024 * 1024);
        final byte[] data = new byte[programSizeInFlash * dataFile.length];
        for (int i = 0; i < dataFile.length; i++)
        {
            final byte[] fileData = FileUtils.readFileToByteArray(dataFile[i]);
            System.arraycopy(fileData, 0, data, (i * programSizeInFlash), fileData.length);
        }

        // 2048×2560 is 5,242,880 pixels, exactly five 1 MiB slots, so with one pixel per byte five
        // selected files fill the picture completely.
        new DataPictureGenerator().createPng(2048, 2560, data, 1, dataFile[0].getAbsolutePath() + ".png");
    }
}
