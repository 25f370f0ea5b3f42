package com.garrolor.dt.commons.quality.data;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A comparator comparing two quality data objects by their date.
 * 
 * 
 */
public class QualityDataDateComparator implements Comparator<QualityData>, Serializable {

  private static final long serialVersionUID = 1L;

  @Override
  public final int compare( final QualityData qualityData1, final QualityData qualityData2 ) {
    // Sorts in ascending date order. A null argument or a null date throws NullPointerException,
    // and equal dates compare as 0.
    return qualityData1.getDate().compareTo(qualityData2.getDate());
  }

}
