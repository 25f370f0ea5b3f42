package com.garrolor.dt.commons.measurement;

import com.garrolor.dt.commons.math.AbsoluteTolerance;
import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.valueobject.AbstractDoubleValueObject;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * A value object that represents a relative driving level.
 */
@Embeddable
@AttributeOverride(name = "doubleValue", column = @Column(name = "rdlValue"))
public class RelativeDrivingLevel extends AbstractDoubleValueObject {
    private static final long serialVersionUID = 1L;

    /**
     * Defines the maximum difference between two values of percentages to be seen as equal.
     * 
     * <p>This is the weight of one bit of 10bit systems (1/1024) as this is the smallest possible difference in a 10bit system.
     */
    public static final double MAX_DIFFERENCE_FOR_IS_EQUAL = 1.0/1024;
    
    
    /**
     * Relative driving level 0%.
     */
    public static final RelativeDrivingLevel RDL0 = new RelativeDrivingLevel(0);
    
    /**
     * Relative driving level 100%.
     */
    public static final RelativeDrivingLevel RDL100 = new RelativeDrivingLevel(100);

    /**
     * No range check is made, so values outside 0..100 are accepted.
     */
    public RelativeDrivingLevel(double rdl) {
        super(rdl);
    }
    
    /**
     * Creates a new list of {@code #count} driving levels that are equally spread between 0% and 100%.
     * @param count is the size of the returned {@link java.util.List}
     * @see #create(int, int)
     */
    public static List<RelativeDrivingLevel> create(int count){
    	// A negative count makes the ArrayList constructor throw IllegalArgumentException. A count
    	// of 0 gives an empty list.
    	List<RelativeDrivingLevel> rdl = new ArrayList<RelativeDrivingLevel>(count);
    	for(int i =0; i< count; i++){
    		rdl.add(create(i, count));
    	}
    	return rdl;
    }
    
    /**
     * Creates a relative driving level. The {@code index} is the index
     * of the driving level of {@code levelCount} number of driving levels. The range for the resulting
     * values is 0 .. 100.
     * 
     * @param index is the index of n equally spread driving levels, starting at 0.
     * @param levelCount is the total number of the driving levels.
     * 
     * @return the {@code index}-th driving level out of {@code levelCount} driving levels, 
     * guaranteeing that 0% is included and 100% is included.
     * 
     */
    public static RelativeDrivingLevel create(int index, int levelCount){
    	// The 100d forces floating-point division; integer division would give 33 instead of 33.33
    	// for index 1 of 4. Example: 5 levels give 0, 25, 50, 75 and 100, with index 2 computed as
    	// 2*100/4 = 50.
    	return new RelativeDrivingLevel(index * 100d	/ (levelCount - 1));
    }
    
    @Override
    @Transient
    protected final Tolerance getToleranceForIsEqual() {
        // Values count as equal within an absolute difference of 1/1024, about 0.00098. A new
        // tolerance object is built on each call.
        return new AbsoluteTolerance(MAX_DIFFERENCE_FOR_IS_EQUAL);
    }
    
    @Override
    public RelativeDrivingLevel clone() {
    	return (RelativeDrivingLevel) super.clone();
    }
    
    /**
     * {@inheritDoc}<br>
     * Returns a string of the following form: {@code RelativeDrivingLevel[50.0000%] }
     */
    @Override
    public final String toString() {
        // The '%' is passed as an argument because a bare % in the format string would be parsed
        // as a conversion. Example: 50 gives "RelativeDrivingLevel[50.0000%]".
        return String.format("RelativeDrivingLevel[%.4f%s]", getValue(), '%');
    }
    
}
