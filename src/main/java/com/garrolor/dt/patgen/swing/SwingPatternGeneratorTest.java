/*
 * Manual harness, run from main, that first flashes every flashable pattern on the first display.
 * It then stress-draws patterns on all displays from many threads at once and finally exits the
 * JVM. Each phase creates its own SwingPatternGenerator windows, waits a fixed time so the result
 * stays on screen, and disposes them before returning.
 */
package com.garrolor.dt.patgen.swing;

import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.patgen.api.FlashableTestpattern;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.api.TPAreas;
import com.garrolor.dt.patgen.api.Testpattern;
import com.garrolor.dt.patgen.factory.TestpatternFactory;
import com.garrolor.dt.patgen.idents.DefaultTestpatternInfo;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.idents.TestpatternInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SwingPatternGeneratorTest
{
  private SwingPatternGeneratorTest()
  {
  }

  public static void main(String[] argv) throws InterruptedException, ResourceException
  {
    performFlash();
    performStressTest();
    // Exits explicitly because the AWT event thread would otherwise keep the JVM running.
    System.exit(0);
  }

  public static void performFlash() throws InterruptedException, ResourceException
  {
    List<SwingPatternGenerator> generators = new ArrayList<SwingPatternGenerator>();
    // Only the first display (screen index 0) is exercised here.
    for(DisplayNumber displayNumber : new DisplayNumber[]{new ScreenIndex(0).getDisplayNumber()})
    {
      SwingPatternGenerator spg = new SwingPatternGenerator(displayNumber.getScreenIndex());
      generators.add(spg);
      spg.setPatternGeneratorState(PatternGeneratorState.VISIBLE);
      // Keeps the window above other windows while the patterns flash.
      spg.doSetTopMost(true);
    }
      
    for(TestpatternIdent testpatternIdent : TestpatternIdent.values())
    {
      try
      {
        Testpattern tp = TestpatternFactory.createTestpattern(testpatternIdent);
        // Patterns that are not flashable are skipped without any log entry.
        if(tp instanceof FlashableTestpattern)
        {
          FlashableTestpattern ftp = (FlashableTestpattern) tp;

          for(SwingPatternGenerator spg : generators)
          {
            spg.draw(ftp);

            Collection<TPAreas> possibleAreas = ftp.getPossibleAreas();
            for(TPAreas tpAreas : possibleAreas)
            {
              // The pattern is drawn once, then each of its possible areas is flashed in turn on
              // the same generator.
              spg.flash(ftp, tpAreas);
            }
          }
        }
      }
      // Unmapped idents, and DATA which needs its data, give no pattern and are skipped.
      catch(IllegalArgumentException | WrappedRuntimeException ex)
      {
        LogHelper.debug(SwingPatternGeneratorTest.class, ex.getMessage());
      }
      catch(ResourceException e)
      {
        // A resource failure for one ident is logged and the loop moves on to the next ident.
        LogHelper.info(SwingPatternGeneratorTest.class, "Drawing test pattern failed", e);
      }
    }
    // Holds the last pattern on screen for five seconds before the windows are disposed.
    Thread.sleep(5000);
    for(SwingPatternGenerator spg : generators)
    {
      spg.dispose();
    }
  }
  
  public static void performStressTest() throws InterruptedException, ResourceException
  {
    long start = System.currentTimeMillis();

    // One generator per display, in MEASURE state, shared by every draw thread below.
    final List<SwingPatternGenerator> generators = new ArrayList<SwingPatternGenerator>();
    for(DisplayNumber displayNumber : PlatformFunctions.getDisplayNumbers())
    {
      SwingPatternGenerator spg = new SwingPatternGenerator(displayNumber.getScreenIndex());
      generators.add(spg);
      spg.setPatternGeneratorState(PatternGeneratorState.MEASURE);
    }

    List<TestpatternIdent> idents = new ArrayList<TestpatternIdent>();
    for(TestpatternIdent t : TestpatternIdent.values())
      idents.add(t);
    // DATA and TP_TRIANGLE are left out of the stress run.
    idents.remove(TestpatternIdent.DATA);
    idents.remove(TestpatternIdent.TP_TRIANGLE);

    List<Thread> threads = new ArrayList<Thread>();
     
    for(TestpatternIdent t : idents)
    {
      final class DrawThread extends Thread
      {
        private final TestpatternInfo info;

        public DrawThread(TestpatternInfo info)
        {
          // Each thread is named after its pattern identifier, which makes it easy to tell apart
          // in logs and thread dumps.
          super(info.getIdentifier());
          this.info = info;
        }

        @Override
        public void run()
        {
          // Each thread draws a fresh instance of its pattern ten times on every generator. So
          // with N idents and D displays there are 10·N·D draws in all, for example 1000 for 50
          // idents on 2 displays, and these calls on the shared generators overlap.
          for(int i = 0; i < 10; i++)
          {
            for(SwingPatternGenerator spg : generators)
            {
              try
              {
                spg.draw(TestpatternFactory.createTestpattern(info));
              }
              catch(ResourceException e)
              {
                LogHelper.info(this, "Draw testpattern failed", e);
              }
            }
          }
        }
      }

      threads.add(new DrawThread(new DefaultTestpatternInfo(t)));
    }
    
    // All threads are started before any is joined, so they really run at the same time.
    for(Thread t : threads)
    {
      t.start();
    }

    // Joining every thread makes the logged duration cover the slowest one.
    for(Thread t : threads)
    {
      t.join();
    }

    // Elapsed time is in milliseconds from the start of the method, so it also includes creating
    // the generators.
    LogHelper.info(SwingPatternGenerator.class, "StressTest Duration: %s", System.currentTimeMillis() - start);

    for(SwingPatternGenerator spg : generators)
    {
      spg.setPatternGeneratorState(PatternGeneratorState.HIDDEN);
    }
    
    // Waits twenty seconds with the windows hidden before they are disposed.
    Thread.sleep(20000);

    for(SwingPatternGenerator spg : generators)
    {
      spg.dispose();
    }
  }
}
