/*
 * Stores a luminance uniformity measurement as a Hibernate entity: monochrome background and
 * foreground values, an optional gamma model, a map from measurement square position to measured
 * luminance, and a luminance correction state. Deviations are derived from the map as the percent
 * difference of a position's candelas from the CENTER candelas. The static getDeviationFromCenter
 * does this arithmetic, and the instance overload, getMaxDeviationFromCenter and
 * getLuminanceString all rely on it. doGetState turns the largest-magnitude deviation into OK or
 * STOP against a 30 percent limit. The map is not set by the constructor, so it must be supplied
 * through its setter before any deviation or state can be computed.
 */
package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.state.State;
import com.garrolor.dt.commons.verifier.Verify;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

import javax.persistence.AttributeOverride;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import org.hibernate.annotations.CollectionOfElements;

@Entity
public class LuminanceUniformityMeasurementData extends QualityData
{
   /**
    * Limit in percent on the absolute deviation. doGetState uses "<=", so exactly 30.0 is still OK
    * and 30.01 is STOP.
    */
   public static final double        MAX_ALLOWED_DEVIATION_FROM_CENTER = 30.0;

   private static final long         serialVersionUID               = 1L;

   private ColorValueMonochrome      backgroundColorValue;
   private ColorValueMonochrome      foregroundColorValue;
   private GammaModelData            gammaModelData;
   private Map<MeasurementSquarePosition, LuminanceValue> positionToLuminanceValueMap;
   private LuminanceCorrectionState  luminanceCorrectionState;

   /**
    * Leaves the position map and gamma model null, so doGetState returns null until
    * setPositionToLuminanceValueMap is called.
    */
   public LuminanceUniformityMeasurementData(final MonitorInfo monitorInfo, final MeasurementDeviceInfo measurementDeviceInfo,
      final ColorValueMonochrome backgroundColorValue, final ColorValueMonochrome foregroundColorValue, final LuminanceCorrectionState luminanceCorrectionState)
   {
      super(monitorInfo, measurementDeviceInfo, QualityDataType.LUMINANCE_UNIFORMITY_MEASUREMENT);
      this.backgroundColorValue = backgroundColorValue;
      this.foregroundColorValue = foregroundColorValue;
      this.luminanceCorrectionState = luminanceCorrectionState;
   }

    /**
    * Default constructor for Hibernate
    */
   @Deprecated
   public LuminanceUniformityMeasurementData()
   {

   }

   /**
    * Returns 0 for CENTER. It returns null, after a failed assertion, when the position is null,
    * missing from the map, or CENTER itself is missing. The map must be non-null whenever the
    * position is non-null.
    */
   public static final Double getDeviationFromCenter(final MeasurementSquarePosition position,
      final Map<MeasurementSquarePosition, LuminanceValue> positionToLuminanceValueMap)
   {
      if (position != null && positionToLuminanceValueMap.containsKey(position))
      {
         final LuminanceValue luminanceValue = positionToLuminanceValueMap.get(position);
         Verify.notNull("luminanceValue", luminanceValue);
         final double ret;
         if (position.equals(MeasurementSquarePosition.CENTER))
         {
            ret = 0;
         }
         else if (positionToLuminanceValueMap.containsKey(MeasurementSquarePosition.CENTER))
         {
            final LuminanceValue centerLuminance = positionToLuminanceValueMap.get(MeasurementSquarePosition.CENTER);
            Verify.notNull("centerLuminance", centerLuminance);
            // Example: 80 cd at a corner and 100 cd at CENTER give (0.8 - 1) * 100 = -20, meaning
            // 20 percent darker. Because this is double arithmetic, a zero center value yields an
            // infinite or NaN result instead of an exception.
            ret = ((luminanceValue.getCandelas() / centerLuminance.getCandelas()) - 1) * 100;
         }
         else
         {
            LogHelper.error(LuminanceUniformityMeasurementData.class, "Measured position %s, but no center measurement available", position);
            // With assertions disabled, execution continues and callers receive null, which they
            // must handle.
            assert false;
            return null;
         }
         return ret;
      }
      assert false : "Could not find position in positionToLuminanceValueMap";
      return null;
   }

   /**
    * Builds display text for one position: candelas, then optionally x/y chromaticity, then the
    * percent deviation. The parts are separated by "<p/>". It returns an empty string if the
    * position has no value in the map.
    */
   public static String getLuminanceString(final Locale locale, final MeasurementSquarePosition position,
      final Map<MeasurementSquarePosition, LuminanceValue> positionToLuminanceValueMap, final boolean renderColorComponent)
   {
      final LuminanceValue luminanceValue = positionToLuminanceValueMap.get(position);
      if (luminanceValue == null)
      {
         LogHelper.warn(LuminanceUniformityMeasurementData.class, "luminanceValue must not be null");
         assert false;
         return "";
      }
      // The number patterns come from locale message keys, so decimal digits and separators follow
      // the locale.
      NumberFormat luminanceFormat = new DecimalFormat(MessageFormat.getMessage(locale, "common.luminancePattern"));
      StringBuffer luminanceString = new StringBuffer();
      luminanceString.append(luminanceFormat.format(luminanceValue.getCandelas()));
      // x and y are appended only when the caller asks for them and the value actually carries
      // color data.
      if (renderColorComponent && luminanceValue.isColorValue())
      {
         NumberFormat colorFormat = new DecimalFormat(MessageFormat.getMessage(locale, "common.luminanceColorPattern"));
         luminanceString.append("<p/>x="); //$NON-NLS-1$
         luminanceString.append(colorFormat.format(luminanceValue.getX()));
         luminanceString.append(", y="); //$NON-NLS-1$
         luminanceString.append(colorFormat.format(luminanceValue.getY()));
      }
      // CENTER is skipped because its deviation is always 0 and would add nothing.
      if (MeasurementSquarePosition.CENTER != position)
      {
         Double deviation = getDeviationFromCenter(position, positionToLuminanceValueMap);
         if (deviation == null)
         {
            LogHelper.warn(LuminanceUniformityMeasurementData.class, "deviation must not be null!");
            assert false;
         }
         else
         {
            final NumberFormat percentFormat = new DecimalFormat(MessageFormat.getMessage(locale, "common.percentPattern"));
            luminanceString.append("<p/>"); //$NON-NLS-1$
            // Example: a deviation of -20 is formatted with the locale percent pattern and then
            // followed by " %".
            luminanceString.append(percentFormat.format(deviation));
            luminanceString.append(" %");
         }
      }
      return luminanceString.toString();
   }

   /** {@inheritDoc} */
   @Override
   public final State doGetState()
   {
      // A null map propagates here as a null state, meaning the measurement cannot be judged yet.
      final Double maxDeviationFromCenter = this.getMaxDeviationFromCenter();
      if (maxDeviationFromCenter == null)
      {
         return null;
      }
      // Example: a maximum deviation of -31.5 has magnitude 31.5 > 30, so the state is STOP.
      return Math.abs(maxDeviationFromCenter) <= LuminanceUniformityMeasurementData.MAX_ALLOWED_DEVIATION_FROM_CENTER ? State.OK : State.STOP;
   }

   /**
    * Both color fields are the same embedded type, so each overrides "digitalValue" to get its own
    * column.
    */
   @Embedded
   @AttributeOverride(name = "digitalValue", column = @Column(name = "backgroundColorValue"))
   public ColorValueMonochrome getBackgroundColorValue()
   {
      return this.backgroundColorValue;
   }

   public final Double getDeviationFromCenter(final MeasurementSquarePosition position)
   {
      return LuminanceUniformityMeasurementData.getDeviationFromCenter(position, this.getPositionToLuminanceValueMap());
   }

   @Embedded
   @AttributeOverride(name = "digitalValue", column = @Column(name = "foregroundColorValue"))
   public ColorValueMonochrome getForegroundColorValue()
   {
      return this.foregroundColorValue;
   }


    /**
     * With CascadeType.ALL, the gamma model is saved, merged and removed along with this entity.
     */
    @OneToOne(cascade = CascadeType.ALL)
    public GammaModelData getGammaModelData() {
        return gammaModelData;
    }

    /**
     * Returns the stored {@link LuminanceCorrectionState}.
     *
     * @return the stored LuminanceCorrectionState, or {@link LuminanceCorrectionState#DISABLED} if none is set
     */
    @Enumerated(EnumType.STRING)
    public LuminanceCorrectionState getLuminanceCorrectionState() {
        // A stored null is reported as DISABLED, so callers never receive null from this getter.
        return (luminanceCorrectionState == null
                ? LuminanceCorrectionState.DISABLED
                : luminanceCorrectionState);
    }

    /**
     * Derived from the map and not persisted.
     */
    @Transient
   public final Double getMaxDeviationFromCenter()
   {
        if (this.getPositionToLuminanceValueMap() == null)
        {
            return null;
        }

        // Starting at 0 means a map that is empty or holds only CENTER yields 0.0, not null. The
        // sign of the winning deviation is kept.
        double maxDeviation = 0.0;

      for (final MeasurementSquarePosition position : this.getPositionToLuminanceValueMap().keySet())
      {
         switch (position)
         {
            case CENTER:
               break;
            default:
               final Double deviation = this.getDeviationFromCenter(position);
               if (deviation == null)
               {
                  LogHelper.warn(this, "Can't get deviation for %s", position);
                  assert false : "Shouldn't be reached because the position comes from the keyset of the map";
               }
               else if (Math.abs(deviation) > Math.abs(maxDeviation))
               {
                  maxDeviation = deviation;
               }
               break;
         }
      }
      return maxDeviation;
   }

   /**
    * Loaded eagerly together with the entity, with keys stored as enum names rather than ordinals.
    */
   @CollectionOfElements(fetch=FetchType.EAGER,targetElement=LuminanceValue.class)
   @Enumerated(EnumType.STRING)
   public Map<MeasurementSquarePosition, LuminanceValue> getPositionToLuminanceValueMap()
   {
      return this.positionToLuminanceValueMap;
   }

    public void setGammaModelData(GammaModelData gammaModelData) {
        this.gammaModelData = gammaModelData;
    }

    public void setLuminanceCorrectionState(LuminanceCorrectionState luminanceCorrectionState) {
        this.luminanceCorrectionState = luminanceCorrectionState;
    }

    /**
     * Stores the given map reference directly.
     */
    public void setPositionToLuminanceValueMap(final Map<MeasurementSquarePosition, LuminanceValue> positionToLuminanceValueMap)
   {
      this.positionToLuminanceValueMap = positionToLuminanceValueMap;
   }

   /**
    * Protected, so apart from the constructor only subclasses and same-package code can change the
    * color values.
    */
   protected void setBackgroundColorValue(final ColorValueMonochrome backgroundColorValue)
   {
      this.backgroundColorValue = backgroundColorValue;
   }

   protected void setForegroundColorValue(final ColorValueMonochrome foregroundColorValue)
   {
      this.foregroundColorValue = foregroundColorValue;
   }
}
