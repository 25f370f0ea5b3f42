/*
 * Holds one pixel analyzer check result for a monitor: error counts for up to two input channels,
 * plus how many frames were checked. getQualityState asks getQualityRating for ratings and returns
 * the State of the worst one. getQualityRating builds ratings for channel 0 and, when the second
 * channel's data is not the invalid marker, for channel 1. createQualityRatings splits the counts
 * by link, and createQualityClassification grades each split by errors per frame.
 */
package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.state.State;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public class PixelAnalyzerCheckData extends QualityData {

	/**
	 * Grade for one input channel and link. Ordering looks only at the classification, so two
	 * ratings with the same grade compare as 0 whatever their channel or link.
	 */
	public static class QualityRating
			implements Comparable<QualityRating> {

		private final int channelLink;
		private final QualityClassification classification;
		private final int inputChannel;

		public QualityRating(final int inputChannel, final int channelLink,
				final QualityClassification classification) {
			super();
			this.inputChannel = inputChannel;
			this.channelLink = channelLink;
			this.classification = classification;
		}

		@Override
		public final int compareTo(final QualityRating other) {
			return getClassification().compareTo(other.getClassification());
		}

		public final int getChannelLink() {
			return channelLink;
		}

		public final QualityClassification getClassification() {
			return classification;
		}

		/**
		 * Channel 0 picks the channel_a text and any other value picks channel_b; link 0 picks
		 * primary and any other picks secondary. For example, channel 1, link 0 gives "<channel_b
		 * text> (<primary text>)".
		 */
		public final String getConnectionString() {
			return MessageFormat.getMessage(getInputChannel() == 0 ? "qualityReport.pixelAnalyzer.channel_a"
					: "qualityReport.pixelAnalyzer.channel_b") + " (" + MessageFormat.getMessage(getChannelLink() == 0 ? "qualityReport.pixelAnalyzer.primary"
					: "qualityReport.pixelAnalyzer.secondary") + ")";
		}

		public final int getInputChannel() {
			return inputChannel;
		}

		/**
		 * EXCELLENT maps to OK, GOOD to WARN, and both FAIR and POOR to STOP. Every constant has a
		 * case, so the throw runs only for a constant without one.
		 */
		public final State getState() {
			switch (getClassification()) {
				case EXCELLENT:
					return State.OK;
				case FAIR:
				case POOR:
					return State.STOP;
				case GOOD:
					return State.WARN;
			}
			throw new IllegalStateException("Illegal classification: " + getClassification());
		}

	}

	private static final long serialVersionUID = 1L;

	private long numberOfCheckedFrames;
	private PixelAnalyzerData pixelAnalyzerData;
	private PixelAnalyzerData pixelAnalyzerDataSecondChannel;

	public PixelAnalyzerCheckData(final MonitorInfo monitorInfo) {
		super(monitorInfo, null, QualityDataType.PIXEL_ANALYZER);
	}

	/**
	 * Leaves every field at its default, because JPA needs a no-argument constructor to create
	 * entities.
	 */
	@Deprecated
	public PixelAnalyzerCheckData() {
	}

	@Override
	public final State doGetState() {
		return getQualityState();
	}

	public long getNumberOfCheckedFrames() {
		return numberOfCheckedFrames;
	}

	@Embedded
	public PixelAnalyzerData getPixelAnalyzerData() {
		return pixelAnalyzerData;
	}

	/**
	 * These overrides give the second embedded copy's six counts their own columns, so they do not
	 * collide with the first copy's columns.
	 */
	@Embedded
	@AttributeOverrides(value = { @AttributeOverride(name = "evenRedPixelErrorCount", column = @Column(name = "evenRedPixelErrorCountSecondChanndel")),
			@AttributeOverride(name = "evenGreenPixelErrorCount", column = @Column(name = "evenGreenPixelErrorCountSecondChanndel")),
			@AttributeOverride(name = "evenBluePixelErrorCount", column = @Column(name = "evenBluePixelErrorCountSecondChanndel")),
			@AttributeOverride(name = "oddRedPixelErrorCount", column = @Column(name = "oddRedPixelErrorCountSecondChanndel")),
			@AttributeOverride(name = "oddGreenPixelErrorCount", column = @Column(name = "oddGreenPixelErrorCountSecondChanndel")),
			@AttributeOverride(name = "oddBluePixelErrorCount", column = @Column(name = "oddBluePixelErrorCountSecondChanndel")) })
	public PixelAnalyzerData getPixelAnalyzerDataSecondChannel() {
		// When no data was set, a fresh copy of the invalid marker is stored in the field. Callers
		// therefore never get null here, and the second channel reads as unavailable.
		if (pixelAnalyzerDataSecondChannel == null) {
			pixelAnalyzerDataSecondChannel = PixelAnalyzerData.createInvalidData();
		}
		return pixelAnalyzerDataSecondChannel;
	}

	/**
	 * Channel 0 ratings come first and channel 1 ratings follow. The list is rebuilt on each call
	 * and is not persisted.
	 */
	@Transient
	public final Collection<QualityRating> getQualityRating() {
		final List<QualityRating> ratings = new ArrayList<QualityRating>();

		ratings.addAll(createQualityRatings(getPixelAnalyzerData(), 0));

		if (isPixelAnalyzerDataSecondChannelAvailable()) {
			ratings.addAll(createQualityRatings(getPixelAnalyzerDataSecondChannel(), 1));
		}

		return ratings;
	}

	@Transient
	public final State getQualityState() {
		final Collection<QualityRating> ratings = getQualityRating();
		// Ratings are empty when monitor info or its timing is missing, and that case counts as
		// OK.
		if (ratings.isEmpty()) {
			return State.OK;
		}
		// Because compareTo ranks by classification ordinal, max is the worst grade. For example,
		// GOOD and FAIR give FAIR, which maps to STOP.
		final QualityRating worstRating = Collections.max(ratings);
		return worstRating != null ? worstRating.getState() : State.OK;
	}

	@Transient
	public final boolean isPixelAnalyzerDataSecondChannelAvailable() {
		return getPixelAnalyzerDataSecondChannel().isValid();
	}

	public void setNumberOfCheckedFrames(final long numberOfCheckedFrames) {
		this.numberOfCheckedFrames = numberOfCheckedFrames;
	}

	public void setPixelAnalyzerData(final PixelAnalyzerData pixelAnalyzerData) {
		this.pixelAnalyzerData = pixelAnalyzerData;
	}

	public void setPixelAnalyzerDataSecondChannel(final PixelAnalyzerData pixelAnalyzerDataSecondLink) {
		this.pixelAnalyzerDataSecondChannel = pixelAnalyzerDataSecondLink;
	}

	/**
	 * Integer division truncates, so 89 errors over 10 frames gives 8 (EXCELLENT) and 250 over 10
	 * gives 25 (FAIR). Zero checked frames makes the division throw ArithmeticException.
	 */
	private final QualityClassification createQualityClassification(final long totalErrorCount) {
		final long errorsPerFrame = totalErrorCount / getNumberOfCheckedFrames();

		// Bands: below 9 is EXCELLENT, 9 to 19 is GOOD, 20 to 29 is FAIR, and 30 or more is POOR.
		if (errorsPerFrame < 9) {
			return QualityClassification.EXCELLENT;
		}
		if (errorsPerFrame < 20) {
			return QualityClassification.GOOD;
		}
		if (errorsPerFrame < 30) {
			return QualityClassification.FAIR;
		}
		return QualityClassification.POOR;
	}

	/**
	 * The channel argument becomes each rating's input channel. The data passed in must be
	 * non-null once monitor info and timing are present.
	 */
	private Collection<QualityRating> createQualityRatings(final PixelAnalyzerData data, final int channel) {
		final List<QualityRating> ratings = new ArrayList<QualityRating>();
		if (getMonitorInfo() == null || getMonitorInfo().getTiming() == null) {
			return ratings;
		}
		final boolean singleLink = getMonitorInfo().getTiming().isSingleLink();

		// Single link rates all pixels together; dual link rates even pixels on the primary and odd pixels on the secondary link
		if (singleLink) {
			// With a single link, all six counts are summed into one rating on link 0.
			ratings.add(new QualityRating(channel, 0, createQualityClassification(data.getOddRedPixelErrorCount() + data.getEvenRedPixelErrorCount()
					+ data.getOddGreenPixelErrorCount() + data.getEvenGreenPixelErrorCount() + data.getOddBluePixelErrorCount()
					+ data.getEvenBluePixelErrorCount())));
		} else {
			// With dual link, the even counts form link 0 and the odd counts form link 1.
			ratings.add(new QualityRating(channel, 0, createQualityClassification(data.getEvenRedPixelErrorCount() + data.getEvenGreenPixelErrorCount()
					+ data.getEvenBluePixelErrorCount())));
			ratings.add(new QualityRating(channel, 1, createQualityClassification(data.getOddRedPixelErrorCount() + data.getOddGreenPixelErrorCount()
					+ data.getOddBluePixelErrorCount())));
		}

		return ratings;
	}
}
