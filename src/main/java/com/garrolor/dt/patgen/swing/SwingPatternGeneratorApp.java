/*
 * Shows test patterns in a Swing window on a chosen display. The window is picked by display
 * number and colour depth, either from two command-line arguments or from defaults. A mouse
 * listener on the frame opens a popup menu listing every test pattern ident plus a "Userdefined"
 * entry, and each item sends its name as the action command to actionPerformed. actionPerformed
 * draws either the factory pattern for that ident or an image file the user picks, then queues a
 * short chain of repaints. A separate static helper renders two patterns at a fixed list of sizes
 * into PNG files through an ImageConsumer that writes each image it receives.
 */
package com.garrolor.dt.patgen.swing;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.patgen.api.ImageBasedPatternGenerator;
import com.garrolor.dt.patgen.api.ImageConsumer;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.factory.TestpatternFactory;
import com.garrolor.dt.patgen.factory.Testpatterns;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.jai.PictureFileFormat;
import com.garrolor.dt.patgen.testpattern.ImageBasedTestpattern;
import com.garrolor.dt.patgen.testpattern.ImageBlob;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.filefilter.SuffixFileFilter;

public class SwingPatternGeneratorApp implements ActionListener
{
  private class MouseListenerImpl extends MouseAdapter
  {
    MouseListenerImpl()
    {
      // Turns off lightweight popups for every popup created later in the JVM, so menus open as
      // heavyweight windows and can appear above heavyweight content in the frame.
      JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
      // Press goes through the same trigger check as release, so the menu opens on whichever event
      // the platform marks as the popup trigger.
      mouseReleased(e);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
      // getMenu builds a new menu tree on every press and release, so the enabled state of each
      // item is read again each time.
      final JPopupMenu menu = getMenu().getPopupMenu();
      // Checked on press and on release because platforms report the popup trigger on one of them:
      // Linux on press, Windows on release.
      if (menu.isPopupTrigger(e)) 
        menu.show(wnd.getFrame(), e.getX(), e.getY());
    }
  }
  
  private JFileChooser fileChooser;
  private final SwingPatternGenerator wnd;
  
  public SwingPatternGeneratorApp(int number, String patSize) throws ResourceException
  {
    // The display number is turned into a screen index, and patSize must be a name
    // ColorDepth.fromName knows, such as the default "8 Bit".
    this.wnd = new SwingPatternGenerator(new DisplayNumber(number).getScreenIndex(), ColorDepth.fromName(patSize));

    this.wnd.getFrame().addMouseListener(new MouseListenerImpl());
    this.wnd.setPatternGeneratorState(PatternGeneratorState.VISIBLE);
    // Closing the frame ends the whole JVM.
    this.wnd.getFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }
  
  public static void main(String[] args) throws ResourceException
  {
    // Only exactly two arguments are used, as display number and colour-depth name; any other
    // count falls back to the defaults. A non-numeric first argument makes parseInt throw
    // NumberFormatException.
    if (args.length == 2)
      new SwingPatternGeneratorApp(Integer.parseInt(args[0]), args[1]);
    else
    {
      int number = new ScreenIndex(0).getDisplayNumber().getValue();

      final String patternSize = "8 Bit";
      
      new SwingPatternGeneratorApp(number, patternSize);
    }
  }
  
  private static void writeMultipleTestpatternToFiles() throws ResourceException {
    // Each pair is width then height; the 12 sizes times 2 idents give 24 PNG files.
    final int[][] size_array = {{640,480},{800,600},{1024,768},{1152,864},{1200,1600},{1280,700},{1280,1024},{1400,1050},{1440,900}, {1600, 1200},{1920,1080},{1920,1200}};
    final TestpatternIdent[] idents = {TestpatternIdent.ADCADJUSTMENTVARCOLOR, TestpatternIdent.FORCEMODE};
    
    for (final int[] size : size_array)
      for (final TestpatternIdent testpatternIdent : idents) {
        final BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        final ImageConsumer consumer = new ImageConsumer() {
          @Override
          public void drawImage(BufferedImage bufferedImage) throws IOException {
            // Disables ImageIO's disk cache so the write works in memory.
            ImageIO.setUseCache(false);
            // The file name joins the ident name and the image size, e.g.
            // testpattern_FORCEMODE_640x480.png.
            ImageIO.write(bufferedImage, "png", new File("d:/testpattern_"+testpatternIdent.name()+"_"+bufferedImage.getWidth()+"x"+bufferedImage.getHeight()+".png"));
          }

          @Override
          public void setVisible(boolean v) throws ResourceException
          { }

          @Override
          public boolean isVisible() {return true;}

          @Override
          public ColorType getColorType() {return ColorType.COLOR;}

          @Override
          public PatternGeneratorType getPatternGeneratorType()
          {
            return PatternGeneratorType.SWING;
          }
          
        };
        final ImageBasedPatternGenerator imageBasedPatternGenerator = new ImageBasedPatternGenerator(image, ColorDepth._8BIT, consumer);
        try
        {
          // If setting the state fails, the error is only logged and draw on the next line still
          // runs.
          imageBasedPatternGenerator.setPatternGeneratorState(PatternGeneratorState.VISIBLE);
        } catch (ResourceException e1)
        {
          LogHelper.fatal(SwingPatternGeneratorApp.class, e1, "Error when setting visiibility!");
        }
        imageBasedPatternGenerator.draw(TestpatternFactory.createTestpattern(testpatternIdent));
      }
  }
 
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    final String action = e.getActionCommand();

    // The match ignores case; every other command is taken as a TestpatternIdent name, and valueOf
    // throws IllegalArgumentException for an unknown one.
    if (action.equalsIgnoreCase("Userdefined"))
    {
      final int state = getFileChooser().showOpenDialog(this.wnd.getFrame());
      // On cancel or a dialog error nothing is drawn, but the repaint chain below still runs.
      if (state == JFileChooser.APPROVE_OPTION)
      {
        File file = getFileChooser().getSelectedFile();
        try
        {
          ImageBasedTestpattern testpattern = new ImageBasedTestpattern(new ImageBlob(file));
          wnd.draw(testpattern);
        } catch (IOException e1)
        {
          throw new RuntimeException(e1);
        } catch (InvalidDataFormatException e1)
        {
          // Unreadable or unknown image data is logged and then rethrown unchecked on the event
          // thread, like the I/O failure above.
          LogHelper.error(this, e1, "Corrupted image data or unknown image format");
          throw new RuntimeException(e1);
        }
      }
    }
    else
    {
      try
      {
        wnd.draw(TestpatternFactory.createTestpattern(TestpatternIdent.valueOf(e.getActionCommand())));
      } catch (ResourceException e1)
      {
        throw new RuntimeException(e1);
      }
    }
    
    
    // Runs after either branch. With c starting at 2, the runnable repaints, sees 2 and requeues,
    // repaints, sees 1 and requeues, then repaints and sees 0: three repaints on successive
    // event-queue passes.
    EventQueue.invokeLater(new Runnable()
    {
      private int c = 2;

      @Override
      public void run()
      {
        wnd.getFrame().repaint();
        if (c-- > 0)
          EventQueue.invokeLater(this);
      }
    });
  }

  /**
   * The chooser and its filter are created once and then reused for every "Userdefined" action.
   */
  private JFileChooser getFileChooser()
  {
    if (fileChooser == null)
    {
      fileChooser = new JFileChooser("Choose an image file");
      FileFilter fileFilter = new FileFilter()
      {
        private java.io.FileFilter ioFilter;

        @Override
        public boolean accept(File f)
        {
          // Directories are always accepted so the user can move through folders; plain files must
          // match a supported suffix.
          if (f.isDirectory() || getIoFilter().accept(f))
            return true;

          return false;
        }

        @Override
        public String getDescription()
        {
          return "Image files " + Arrays.toString(PictureFileFormat.getSupportedFormats().toArray());
        }

        // The suffix filter is built on first use. Each format adds its name as-is and in lower
        // case, so a format named PNG matches names ending in "PNG" or "png" but not "Png".
        public java.io.FileFilter getIoFilter()
        {
          if (ioFilter == null)
          {
            final List<PictureFileFormat> formats = PictureFileFormat.getSupportedFormats();
            final List<String> extensions = new ArrayList<>(formats.size());

            for (final PictureFileFormat format : formats)
            {
              extensions.add(format.name());
              extensions.add(format.name().toLowerCase());
            }
            ioFilter = new SuffixFileFilter(extensions);
          }
          return ioFilter;
        }
      };
      fileChooser.setFileFilter(fileFilter);
    }
    return fileChooser;
  }

  /**
   * Each call returns a new untitled root whose submenus hold up to ten idents each.
   */
  private JMenu getMenu()
  {
    final JMenu root_menu = new JMenu();
    JMenu menu = root_menu;
    int c = 0;
    for (final TestpatternIdent ident : TestpatternIdent.values())
    {
      // c is tested before it is incremented, so idents 1, 11, 21, … start a submenu. For the
      // 11th, c goes 10 → 11 and the title is "Menu " + (11/10 + 1) = "Menu 2".
      if (c++ % 10 == 0)
      {
        menu = new JMenu("Menu " + ((c / 10) + 1));
        root_menu.add(menu);
      }
      JMenuItem item = new JMenuItem(ident.name());
      item.setActionCommand(ident.name());
      // Idents that have no mapped pattern still appear but cannot be chosen.
      item.setEnabled(Testpatterns.isTestpatternMapped(ident));
      item.addActionListener(this);
      menu.add(item);
    }
    
    // "Userdefined" goes into the last submenu created, or into the root when there are no idents.
    JMenuItem item = new JMenuItem("Userdefined");
    item.setActionCommand("Userdefined");
    item.addActionListener(this);
    menu.add(item);

    return root_menu;
  }
}
