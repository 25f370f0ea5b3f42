/*
 * Builds a Swing window for trying out monitor and measurement-device control by hand. Each
 * button's action command is dispatched in actionPerformed to search or close monitors, open, read
 * or close sensors, run a calibration, read calibration history or restore a backup, and most
 * branches end by writing a message into the result field. The found sensors and monitors are kept
 * in two lists that the handlers, the brightness scroll bar and the shutdown hook all share. A
 * monitor search has to come first, because brightness, calibration, history and restore all read
 * monitorList.
 */
package com.garrolor.dt.device.controller.dialog;

import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.GammaModelSetting;
import com.garrolor.dt.commons.quality.data.InputRdlToOutputRdlValue;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.device.controller.measurement_device.EizoMeasurementDevice;
import com.garrolor.dt.device.controller.measurement_device.MDevId;
import com.garrolor.dt.device.controller.monitor_device.CommId;
import com.garrolor.dt.device.controller.monitor_device.EizoMonitorDevice;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoUsbSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g5.NanaoG5LcdCommandBytes;
import com.garrolor.radics5.egdBackupRestoreData.BackupRestoreException;
import com.garrolor.radics5.egdBackupRestoreData.EgdRestoreBackup;
import com.garrolor.radics5.egdCalibration.CalibrationResult;
import com.garrolor.radics5.egdCalibration.EgdCalibration;
import com.garrolor.radics5.egdCalibration.EgdFlushCalibrationDataAction;
import com.garrolor.radics5.egdCalibration.history.CalibrationHistoryInfo;
import com.garrolor.radics5.extractCalibrationData.EgdExtractCalibrationData;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Sample Application for Monitor and Measurement Device Controller
 *
 */
public class DeviceControllerSampleApp extends JFrame implements ActionListener, AdjustmentListener
{
	private static final long serialVersionUID = 1L;

	// UI
	JTextField tf_result;
	/**
	 * Item order here must match the switch in actionPerformed's GetMdev branch, which maps the
	 * selected index to a device id.
	 */
	JComboBox cmb_selectSensor;
	/**
	 * Item order must match the index switch in getAvailableMonitorList.
	 */
	JComboBox cmb_selectComm;
	/**
	 * Entries are added in the same order as monitorList, so a selected index here is also an
	 * index into that list.
	 */
	JComboBox cmb_monitorList;
	/**
	 * Its value is a brightness percentage, scaled against maxBrightness before it is written to
	 * the monitor.
	 */
	JScrollBar bar_brightness;

	// Controller
	EizoMeasurementDevice libMDev = new EizoMeasurementDevice();
	EizoMonitorDevice libMon = new EizoMonitorDevice();
	/**
	 * Replaced by each GetMdev and cleared by CloseMdev; the shutdown hook closes whatever is
	 * still in it.
	 */
	List<MeasurementDevice> mdevList = new ArrayList<MeasurementDevice>();
	/**
	 * Replaced by each monitor search; index 0 is the monitor used by calibration, history reading
	 * and restore.
	 */
	List<Monitor> monitorList = new ArrayList<Monitor>();
	/**
	 * Maximum of the selected monitor's brightness register, set in setInitalMonitorBrightnessPos
	 * and used to turn the percentage back into a register value.
	 */
	int maxBrightness = 0;

	public static void main(String args[])
	{
		DeviceControllerSampleApp frame = new DeviceControllerSampleApp();

		// Frame Setting
		final int WIDTH = 480;
		final int HEIGHT = 350;
		// EXIT_ON_CLOSE ends the JVM, which runs the Shutdown hook registered in the constructor.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(WIDTH, HEIGHT);
		frame.setTitle("device controller sample");
		frame.setVisible(true);
	}

	DeviceControllerSampleApp()
	{
		// Create Component
		JButton btn_getMdev = new JButton("GetMdev");
		JButton btn_measure = new JButton("Measure");
		JButton btn_closeMdev = new JButton("CloseMdev");
		JButton btn_searchMonitor  = new JButton("Search Monitor");
		JButton btn_closeMonitor = new JButton("Close Monitor");
		JButton btn_EGD_calibration = new JButton("EGD Calibration");
		JButton btn_backup =  new JButton("Buckup");
		JButton btn_restore =  new JButton("Restore");
		tf_result = new JTextField();
		// Value 0, extent 5, minimum 0 and maximum 105: a scroll bar's value can reach at most
		// maximum minus extent, so the user can pick 0 to 100.
		bar_brightness = new JScrollBar(JScrollBar.HORIZONTAL, 0, 5, 0, 105);

		bar_brightness.setPreferredSize(new Dimension(210, 25));

		// Create Component for MDev Controller
		cmb_selectSensor = new JComboBox();
		cmb_selectSensor.addItem("ASLM");
		cmb_selectSensor.addItem("SSM");
		cmb_selectSensor.addItem("LX-Plus");
		cmb_selectSensor.addItem("LS100");
		cmb_selectSensor.addItem("CA210");
		cmb_selectSensor.addItem("IFS");
		cmb_selectSensor.addItem("MAVO-SPOT2");
		cmb_selectSensor.addItem("LX-CAN");
		cmb_selectSensor.addItem("SwingSensorG2");
		cmb_selectSensor.addItem("CD-lux");
		cmb_selectSensor.addItem("CD-mon");
		cmb_selectSensor.addItem("Chroma5");
		cmb_selectSensor.addItem("BuiltInSwingSensorG1");
		cmb_selectSensor.addItem("EIZO Sensor");
		cmb_selectSensor.addItem("BioMetalSensor");
		cmb_selectSensor.addItem("RaySafe X2 Light");
		cmb_selectSensor.addItem("UX2");

		// Create Component for Monitor Device Controller
		cmb_selectComm = new JComboBox();
		cmb_selectComm.addItem("ALL");
		cmb_selectComm.addItem("KNA_USB");
		cmb_selectComm.addItem("DDC");
		cmb_selectComm.addItem("EGD_ALL");
		cmb_selectComm.addItem("EGD_USB");
		cmb_selectComm.addItem("EGD_RS232");

		cmb_monitorList = new JComboBox();
		cmb_monitorList.setPreferredSize( new Dimension( 210, 25 ) );

		// Add Listener
		btn_getMdev.addActionListener( this );
		btn_measure.addActionListener( this );
		btn_closeMdev.addActionListener( this );
		btn_searchMonitor.addActionListener( this );
		btn_closeMonitor.addActionListener( this );
		btn_EGD_calibration.addActionListener( this );
		btn_backup.addActionListener( this );
		btn_restore.addActionListener( this );
		bar_brightness.addAdjustmentListener( this );
		cmb_monitorList.addActionListener(  this );

		// Add Action Command
		cmb_monitorList.setActionCommand( "MonitorChanged" );
		btn_getMdev.setActionCommand( "GetMdev" );
		btn_measure.setActionCommand( "Measure" );
		btn_closeMdev.setActionCommand( "CloseMdev" );
		btn_searchMonitor.setActionCommand( "SearchMonitor" );
		btn_closeMonitor.setActionCommand( "CloseMonitor" );
		btn_EGD_calibration.setActionCommand( "Calibration" );
		btn_backup.setActionCommand( "Backup" );
		btn_restore.setActionCommand( "Restore" );

		// Create GUI Components
		GridLayout layout = new GridLayout( 5, 1 );
		layout.setVgap( 10 );

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout( layout );

		// One single-row GridLayout instance is reused for several panels; GridLayout keeps no
		// per-container state, so sharing it is allowed.
		layout = new GridLayout();
		layout.setHgap( 10 );

		JPanel monitor_Row = new JPanel();
		monitor_Row.add( cmb_selectComm );
		monitor_Row.add( btn_searchMonitor );
		monitor_Row.add( btn_closeMonitor );
		monitor_Row.setLayout( layout );
		monitor_Row.setBorder( new TitledBorder( "Monitor controller" ) );
		mainPanel.add( monitor_Row );

		// Left on the default FlowLayout so the combo box and scroll bar keep their 210 by 25
		// preferred sizes.
		JPanel brightness_Row = new JPanel();
		brightness_Row.add( cmb_monitorList );
		brightness_Row.add( bar_brightness );
		brightness_Row.setBorder( new TitledBorder( "Brightness" ) );
		mainPanel.add( brightness_Row );

		JPanel sensor_Row = new JPanel();
		sensor_Row.setLayout( layout );
		sensor_Row.add( cmb_selectSensor );
		sensor_Row.add( btn_getMdev );
		sensor_Row.add( btn_closeMdev );
		sensor_Row.add( btn_measure );
		sensor_Row.setBorder( new TitledBorder( "Sensor controller" ) );
		mainPanel.add( sensor_Row );

		JPanel testRow = new JPanel();
		testRow.setLayout( layout );
		testRow.add( btn_EGD_calibration );
		testRow.add( btn_backup );
		testRow.add( btn_restore );
		testRow.setBorder( new TitledBorder( "Test" ) );
		mainPanel.add( testRow );

		JPanel resultRow = new JPanel();
		resultRow.setLayout( layout );
		resultRow.add( tf_result );
		resultRow.setBorder( new TitledBorder( "Result Message" ) );
		mainPanel.add( resultRow );

		getContentPane().add( mainPanel );

		// Close open devices on exit
		Runtime.getRuntime().addShutdownHook( new Shutdown() );
	}

	/**
	 * Shutdown hook that closes every non-null sensor in mdevList and then every monitor in
	 * monitorList through the two controllers.
	 */
	public class Shutdown extends Thread
	{
		@Override
		public void run()
		{
			if( mdevList != null && mdevList.size() > 0 )
			{
				for( MeasurementDevice mdev : mdevList )
				{
					if( mdev != null )
					{
						try
						{
							libMDev.closeEizoMeasurementDevice( mdev );
						}
						catch ( ResourceException e1 )
						{
							System.err.println( e1.getMessage() );
						}
					}
				}
			}

			if( monitorList != null && monitorList.size() > 0 )
			{
				libMon.closeEizoMonitor( monitorList );
			}
		}
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		String strCmd = e.getActionCommand();
		// Stays the message only if no branch below replaces it.
		String strResult = "exception error";

		if( strCmd.equals( "GetMdev" ) )
		{
			// Default for a selection index of -1, which matches no case below.
			MDevId mDevId = MDevId.MDEV_ID_ASLM;

			switch( cmb_selectSensor.getSelectedIndex() )
			{
			case 0 : mDevId = MDevId.MDEV_ID_ASLM; break;
			case 1 : mDevId = MDevId.MDEV_ID_SSM; break;
			case 2 : mDevId = MDevId.MDEV_ID_LXPLUS; break;
			case 3 : mDevId = MDevId.MDEV_ID_LS100; break;
			case 4 : mDevId = MDevId.MDEV_ID_CA210; break;
			case 5 : mDevId = MDevId.MDEV_ID_INTEGRATED_FRONT_SENSOR; break;
			case 6 : mDevId = MDevId.MDEV_ID_MAVOSPOT2; break;
			case 7 : mDevId = MDevId.MDEV_ID_LXCAN; break;
			case 8 : mDevId = MDevId.MDEV_ID_SWING_SENSOR_G2; break;
			case 9 : mDevId = MDevId.MDEV_ID_CDLUX; break;
			case 10 : mDevId = MDevId.MDEV_ID_CDMON; break;
			case 11: mDevId = MDevId.MDEV_ID_CHROMA5; break;
			case 12: mDevId = MDevId.MDEV_ID_BUILTIN_SWING_SENSOR_G1; break;
			case 13: mDevId = MDevId.MDEV_ID_EIZO; break;
			case 14:  mDevId = MDevId.MDEV_ID_BIO_METAL_SENSOR; break;
			case 15:  mDevId = MDevId.MDEV_ID_X2LIGHT; break;
			case 16:  mDevId = MDevId.MDEV_ID_UX2; break;
			}
			try {
				// The current monitor list is passed along with the chosen device id, so searching
				// monitors first can change what is returned.
				mdevList = libMDev.getEizoMeasurementDevice( mDevId, monitorList );
			} catch (ResourceException e1) {
				System.err.println( e1.getMessage() );
				strResult = "Failed Getting measurement device.";
			}

			if( !mdevList.isEmpty() )
			{
				// Lists each device as name(serial), ending with a trailing comma; if the serial
				// cannot be read, only the name is appended.
				strResult = "Found : " ;
				for( MeasurementDevice mdev : mdevList )
				{
					try {
						strResult += mdev.getDeviceName() + "(" + mdev.getSerialNumberString() + "), ";
					} catch (ResourceException e1) {
						strResult += mdev.getDeviceName();
					}
				}
			}
			else
			{
				strResult = "Can't Get MeasurementDevice";
			}
		}

		else if( strCmd.equals( "Measure" ) )
		{
			// Collects one "luminance cd/sqm, x, y |" entry per sensor; a sensor that throws
			// contributes "exception error, " and the loop goes on.
			strResult = "";
			if( mdevList != null && mdevList.size() > 0 )
			{
				for( MeasurementDevice mdev : mdevList )
				{
					if( mdev != null )
					{
						try
						{
							LuminanceValue lum = mdev.measure();
							strResult += ToStringWithRoundOff( lum.getCandelas() ) + "cd/sqm, "
								+ "x = " + ToStringWithRoundOff( lum.getX() )
								+ ", y = "+ ToStringWithRoundOff( lum.getY() ) + " | ";
						}
						catch ( ResourceException e1 )
						{
							System.err.println( e1.getMessage() );
							strResult += "exception error, ";
						}
					}
				}
			}
			else
			{
				strResult = "   MeasurementDevice is null or empty.";
			}
		}

		else if( strCmd.equals( "CloseMdev" ) )
		{
			// Ends as "Close success." if the last close returning true came after any exception;
			// the message only shows the outcome of the loop as a whole.
			strResult = "Close failed";
			if( mdevList != null && mdevList.size() > 0 )
			{
				for( MeasurementDevice mdev : mdevList )
				{
					if( mdev != null )
					{
						try
						{
							if( libMDev.closeEizoMeasurementDevice( mdev ) )
							{
								strResult = "Close success.";
							}
						}
						catch ( ResourceException e1 )
						{
							System.err.println( e1.getMessage() );
							strResult += "exception error, ";
						}
					}
				}

				// The list is emptied whatever the close results were, so later Measure presses
				// report an empty list.
				mdevList.clear();
			}
		}

		else if( strCmd.equals( "SearchMonitor" ) )
		{
			// Times only the monitor search; building the strings below is not counted.
			long start = System.currentTimeMillis();

			// Cleared before the new list is stored; removing items can fire a MonitorChanged
			// event, which returns early once the combo box is empty.
			cmb_monitorList.removeAllItems();

			monitorList = getAvailableMonitorList();
			long end = System.currentTimeMillis();

			if( monitorList.size() != 0 )
			{
				// Success
				try
				{
					strResult = "Found ";
					for( Monitor monitor : monitorList )
					{

						String strSerialModelType =
							monitor.getDeviceType() + " : " +
							getSerialNumber( monitor ) + " - " +
							monitor.getCommSetting().getCommType();

						// Adding the first item to an empty combo box selects it and fires a
						// MonitorChanged event; by then monitorList already holds the new list, so
						// the index matches.
						cmb_monitorList.addItem( strSerialModelType );

						strResult += strSerialModelType + ", ";
					}

					// Example: two monitors found in 120 ms give "Found A : 00012345 - USB, B :
					// ... ,  in 120ms".
					strResult += " in " + new Long( end - start ).toString() + "ms";
				}
				catch ( ResourceException e1 )
				{
					e1.printStackTrace();
				}

				// Set initial monitor brightness pos
				setInitalMonitorBrightnessPos( monitorList.get( 0 ) );
			}
			else
			{
				// Failed
				strResult = "no available monitor found";
			}
		}

		else if( strCmd.equals( "CloseMonitor" ) )
		{
			strResult = libMon.closeEizoMonitor( monitorList ) ?
				"Close succeeded" : "Close missed";

			cmb_monitorList.removeAllItems();
		}

		else if( strCmd.equals( "MonitorChanged" ) )
		{
			// Guards against events fired while the combo box is being emptied or refilled.
			if( cmb_monitorList.getItemCount() == 0 )
			{
				return;
			}
			// Set initial monitor brightness pos
			Monitor monitor = monitorList.get( cmb_monitorList.getSelectedIndex() );
			setInitalMonitorBrightnessPos( monitor );
			try {
				strResult = "Selected monitor is " + monitor.getDeviceType() + "-"
					+ getSerialNumber( monitor );
			} catch (ResourceException e1) {
				e1.printStackTrace();
			}
		}
		else if( strCmd.equals( "Calibration" ) )
		{
			strResult = "";

			executeCalibration();
		}
		else if( strCmd.equals( "Backup" ) )
		{
			strResult = "";

			String singleByteText = "AADDCC";

			String multiByteText = "あああああいいいいいうううううえええええおおおおおあああああい";

			try {
				byte[] singleByteUtf8Padded = StringHelper.ensureLength(singleByteText, 140, '\0').getBytes(StandardCharsets.UTF_8);
				byte[] singleByteAsciiPadded = StringHelper.ensureLength(singleByteText, 140, '\0').getBytes("US-ASCII");
				byte[] multiByteUtf8Padded = StringHelper.ensureLength(multiByteText, 140, '\0').getBytes(StandardCharsets.UTF_8);
				byte[] multiByteUtf8 = multiByteText.getBytes(StandardCharsets.UTF_8);
				byte[] multiByteAsciiPadded = StringHelper.ensureLength(multiByteText, 140, '\0').getBytes("US-ASCII");
				int bytelength = multiByteText.getBytes(StandardCharsets.UTF_8).length;
				int setable = multiByteText.length();
				byte[] multiByteUtf8Cut = Arrays.copyOf(multiByteText.getBytes(StandardCharsets.UTF_8), 140);



				String multiByteUtf8PaddedText = new String(multiByteUtf8Padded, StandardCharsets.UTF_8);
				String multiByteUtf8Text = new String(multiByteUtf8, StandardCharsets.UTF_8);
				String multiByteUtf8CutText = new String(multiByteUtf8Cut, StandardCharsets.UTF_8);



				byte[] singleByteUtf8 = singleByteText.getBytes(StandardCharsets.UTF_8);
				byte[] multiByteUtf8Plain = multiByteText.getBytes(StandardCharsets.UTF_8);

				byte[] singleByteAscii = singleByteText.getBytes("US-ASCII");
				byte[] multiByteAscii = multiByteText.getBytes("US-ASCII");

				singleByteUtf8 = singleByteText.getBytes(StandardCharsets.UTF_8);
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}

			// Reads the calibration history stored on the first monitor, getting the tester and
			// execution date of each entry; any of the three checked exceptions is only printed,
			// and the result field stays empty.
			if( monitorList != null && monitorList.size() > 0 )
			{
				Monitor monitor = monitorList.get( 0 );

				EgdExtractCalibrationData data = new EgdExtractCalibrationData( monitor );

				try {
					List<CalibrationHistoryInfo> list = data.getExtractCalibrationData();
					for( CalibrationHistoryInfo hisinfo : list )
					{

						String name = hisinfo.getTester();
						String date =  hisinfo.getExecuteDate();
						hisinfo.getExecuteDate();
					}


				} catch (OutOfRangeException | ResourceException | ExtractException  e1) {
					e1.printStackTrace();
				}
			}
		}
		else if( strCmd.equals( "Restore" ) )
		{
			strResult = "";

			// Restores the first monitor from a fixed backup file path with the long argument 0; a
			// failure is printed and the result field stays empty.
			if( monitorList != null && monitorList.size() > 0 )
			{
				Monitor monitor = monitorList.get( 0 );

				EgdRestoreBackup restoreBackup = new EgdRestoreBackup( monitor, "C:/Users/Public/egdBackupFile.ser", 0L );
				try {
					restoreBackup.executeRestore();
				} catch (BackupRestoreException e1) {
					e1.printStackTrace();
				}


			}
		}
		// Set result message
		tf_result.setText( strResult );
	}

	/**
	 * Writes the scroll bar's percentage to the selected monitor's backlight register. It is also
	 * reached when setInitalMonitorBrightnessPos moves the bar, which writes the scaled value
	 * back.
	 */
	@Override
	public void adjustmentValueChanged( AdjustmentEvent e )
	{
		// No monitors listed means there is nothing to adjust; this also covers events before the
		// first search.
		if( cmb_monitorList.getItemCount() == 0 )
		{
			return;
		}
		Monitor monitor = monitorList.get( cmb_monitorList.getSelectedIndex() );

		if( monitor == null )
		{
			return;
		}

		tf_result.setText( "Brightness " + String.valueOf( bar_brightness.getValue() ) + " %" );
		try
		{
			// Integer scaling from percent to register units; with maxBrightness 300, a bar value
			// of 50 gives 50 * 300 / 100 = 150.
			int value = ( bar_brightness.getValue() * maxBrightness ) / 100;
			NumberRegister numberRegister;
			// Monitors without a backlight brightness register fall back to the backlight control
			// value register; the same choice is made in setInitalMonitorBrightnessPos, so both
			// read and write the same register.
			if( monitor.hasRegister( RegisterIdent.BACKLIGHT_BRIGHTNESS ) )
			{
				numberRegister = monitor.getNumberRegister( RegisterIdent.BACKLIGHT_BRIGHTNESS );
			}
			else
			{
				numberRegister = monitor.getNumberRegister( RegisterIdent.BACKLIGHT_CONTROL_VALUE );
			}
			numberRegister.setValue( new Integer( value ).longValue() );
		}
		catch ( ResourceException e2 )
		{
			System.out.println( e2.getMessage() );
		}
	}

	public String ToStringWithRoundOff( double target )
	{
		DecimalFormat df = new DecimalFormat();
		df.applyPattern("0");
		df.setMaximumFractionDigits( 1 );
		df.setMinimumFractionDigits( 2 );

		Double objnum = new Double( target );
		return df.format( objnum );
	}

	/**
	 * Reads the current backlight value and its maximum, stores the maximum in maxBrightness and
	 * moves the scroll bar to the matching percentage.
	 */
	protected void setInitalMonitorBrightnessPos(  Monitor monitor )
	{
		if( monitor == null )
		{
			return;
		}

		try
		{
			NumberRegister numberRegister;
			if( monitor.hasRegister( RegisterIdent.BACKLIGHT_BRIGHTNESS ) )
			{
				numberRegister = monitor.getNumberRegister( RegisterIdent.BACKLIGHT_BRIGHTNESS );
			}
			else
			{
				numberRegister = monitor.getNumberRegister( RegisterIdent.BACKLIGHT_CONTROL_VALUE );
			}

			Long value = numberRegister.getValue();
			maxBrightness = numberRegister.getMaxValue().intValue();

			// Integer division truncates: a register value of 151 with maximum 300 gives 15100 /
			// 300 = 50.
			bar_brightness.setValue( value.intValue() * 100 / maxBrightness );
		}
		catch ( ResourceException e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the monitor's serial string, zero-padded to eight digits for the USB setting and for
	 * the DDC setting with the G5 command bytes; for example "12345" becomes "00012345".
	 */
	protected String getSerialNumber(Monitor monitor) {
		String serialNumber = "Unknown";
		try {
			serialNumber = monitor.getSerialNumberString();

			if (monitor.getCommSetting() instanceof NanaoUsbSetting)
			{
				serialNumber = String.format("%1$08d", Integer.valueOf(serialNumber));
			}
			else if (monitor.getCommSetting() instanceof DDCSetting)
			{
				DDCSetting ddcSetting = (DDCSetting)monitor.getCommSetting();
				if (ddcSetting.getCommandBytes() instanceof NanaoG5LcdCommandBytes)
				{
					serialNumber = String.format("%1$08d", Integer.valueOf(serialNumber));
				}
			}
		} catch (ResourceException e) {
			e.printStackTrace();
			// A ResourceException replaces the serial with a fixed message, whereas any other
			// Throwable, such as a NumberFormatException from a non-numeric serial, is swallowed
			// and the raw serial already read is returned.
			serialNumber = "serial missed. ";
		}
		catch( Throwable e )
		{
		}

		return serialNumber;
	}

	protected List<Monitor> getAvailableMonitorList()
	{
		// Default for a selection index of -1; index 0 also maps to the same value.
		CommId commId = CommId.COMM_ID_ALL;

		switch( cmb_selectComm.getSelectedIndex() )
		{
		case 0 : commId = CommId.COMM_ID_ALL; break;
		case 1 : commId = CommId.COMM_ID_KNA_USB; break;
		case 2 : commId = CommId.COMM_ID_DDC; break;
		case 3 : commId = CommId.COMM_ID_EGD_ALL; break;
		case 4 : commId = CommId.COMM_ID_EGD_USB; break;
		case 5 : commId = CommId.COMM_ID_EGD_RS232; break;
		}
		return libMon.getEizoMonitor( commId );
	}

	/**
	 * Fixed calibration targets read by setCalibrationTarget: luminance range, optional ambient
	 * light, target chromaticity, the display-function name chosen in its switch, and the gamma
	 * exponent or user table that some of those names need.
	 */
	class CalibrationTarget_DBSetting
	{
		double lmax = 400;
		double lmin = 0.4;
		boolean usedMeasurementLmin = false;
		boolean usedLamb = false;
		double ambientLuminance = 0.0;
		boolean colorCalibration = true;
		double colorXValue = 0.2991;
		double colorYValue = 0.3150;
		String displayFunctionType = "DICOM";
		double expValue = 2.2;
		/**
		 * Only read for the USER_DEFINE display function; empty here, so that choice would yield
		 * an empty mapping.
		 */
		double[] userDefinedData = {};
		boolean usedExternalSensors = false;
	}

	/**
	 * Calibrates the first listed monitor and then passes the single result to a flush action;
	 * does nothing when no monitor has been found.
	 */
	private void executeCalibration()
	{
		if( monitorList != null && monitorList.size() > 0 )
		{
			Monitor monitor = monitorList.get( 0 );

			CalibrationTarget_DBSetting target = new CalibrationTarget_DBSetting();
			GammaModelSetting gs = new GammaModelSetting();
			setCalibrationTarget(gs, monitor, target);


			EgdCalibration calibration = null;
			CalibrationResult result = null;
			calibration = new EgdCalibration( monitor, 4, gs, target.usedExternalSensors, "TEST132456", 19, 0);

			// The pattern window is opened before the calibration runs and closed in finally, so
			// it closes even when call throws.
			PatternWindow patternWindow = new PatternWindow();
		    patternWindow.open( monitor );
		    calibration.setCalibrationWindow(patternWindow);
			try {
				result = calibration.call();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			finally
			{
				patternWindow.close();
			}

			// On failure result is still null here and is added as is.
			List<CalibrationResult> calibrationDataList = new ArrayList<CalibrationResult>();
			calibrationDataList.add( result );


			EgdFlushCalibrationDataAction flushAction =
					new EgdFlushCalibrationDataAction( monitor, "あかさ田名",  "PCNAME", calibrationDataList );

			try {
				flushAction.execute();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Copies the target settings into gs. Color calibration is used only when the target asks for
	 * it and the monitor reports it possible; in that case both luminance targets carry the target
	 * x/y chromaticity.
	 */
	private void setCalibrationTarget( GammaModelSetting gs, Monitor monitor, CalibrationTarget_DBSetting target )
	{
		LuminanceValue lmax;
		LuminanceValue lmin;
		if( target.colorCalibration && monitor.isColorCalibrationPossible() )
		{
			gs.setColorCalibrationEnabled( true );
			lmax = new LuminanceValue( target.lmax, target.colorXValue, target.colorYValue );
			lmin = new LuminanceValue( target.lmin, target.colorXValue, target.colorYValue );
		}
		else
		{
			gs.setColorCalibrationEnabled( false );
			lmax = new LuminanceValue( target.lmax );
			lmin = new LuminanceValue( target.lmin );
		}

		// Ambient light is set only when requested; otherwise gs keeps whatever default it has.
		if( target.usedLamb )
		{
			gs.setAmbientLightValue( new LuminanceValue( target.ambientLuminance ) );
		}

		gs.setTargetMaxLuminance( lmax );
		gs.setTargetMinLuminance( lmin );
		// Technical minimum luminance is enabled exactly when the measured minimum is not used.
		gs.setTechnicalLumMinEnabled( !target.usedMeasurementLmin );
		// EXP and LINEAR share the gamma-function model and differ only in the exponent (the
		// target's value, 2.2 by default, or 1.0); a name matching no case leaves the model type
		// unset.
		switch( target.displayFunctionType )
		{
			case "DICOM" :
				gs.setGammaModelType( GammaModelType.DICOM );
				break;

			case "CIE" :
				gs.setGammaModelType( GammaModelType.CIE_1976 );
				break;

			case "EXP" :
				gs.setGammaModelType( GammaModelType.GAMMA_FUNCTION );
				gs.setGammaValue(target.expValue);
				break;

			case "LINEAR" :
				gs.setGammaModelType( GammaModelType.GAMMA_FUNCTION);
				gs.setGammaValue(1.0);
				break;

			case "LOG_LINEAR" :
				gs.setGammaModelType( GammaModelType.LOGARITHMIC_LUMINANCE_LINEAR);
				break;

			case "NATIVE" :
				gs.setGammaModelType( GammaModelType.ORIGINAL);
				break;

			case "USER_DEFINE" :
				gs.setGammaModelType( GammaModelType.USERDEFINED);
				gs.setInputToOutputValues( convertUserDefineData( target.userDefinedData ) );
				break;
		}
	}

	/**
	 * The array index is the input driving level, spread over 0–100 like the outputs, and each value
	 * is rescaled from 0–255 to 0–100; with 256 values, data[255] = 127.5 maps input 100.0 to
	 * output 50.0. An empty array gives an empty set.
	 */
	private SortedSet<InputRdlToOutputRdlValue> convertUserDefineData( double[] data )
	{
		// A TreeSet keeps entries in their natural order, and an entry that compares equal to one
		// already present is not added.
		SortedSet<InputRdlToOutputRdlValue> result = new TreeSet<InputRdlToOutputRdlValue>() ;
		for( int i = 0; i < data.length; i++ )
		{
			result.add( new InputRdlToOutputRdlValue(
				RelativeDrivingLevel.create( i, data.length ),
				new RelativeDrivingLevel( data[i] / 255.00 * 100.00 ) ) );
		}
		return result;
	}
}
