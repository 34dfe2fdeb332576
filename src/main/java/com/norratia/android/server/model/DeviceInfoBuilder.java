/*
 * Collects per-device video encoder, audio encoder and YUV image-buffer settings, either through
 * chained setters or by Gson filling the annotated fields from JSON, and turns them into a
 * DeviceInfo. The nested VideoCodec, AudioCodec and ImageBuffer objects hold most settings, and
 * each setter writes one field and returns the builder. build() first checks for a padding rule.
 * When a positive rule comes with encoder dimensions, it overwrites every stride and offset in
 * ImageBuffer with values derived from those dimensions. It then copies the settings field by
 * field into a new DeviceInfo.
 */
package com.norratia.android.server.model;

import com.google.gson.annotations.SerializedName;
import com.norratia.android.Norratia;
import com.norratia.android.device.DeviceInfo;

public class DeviceInfoBuilder
{
	/** Padding-rule flag: the total size (num bytes) of the YUV data is rounded up to a multiple of 2048 */
	static final int TOTAL_SIZE_MOD_2048 = 2;
	/** Padding-rule flag: the vertical stride is rounded up to a multiple of 16 */
	static final int VERTICAL_STRIDE_MOD_16 = 1;
	/** Padding-rule flag: the horizontal stride is rounded up to a multiple of 16 */
	static final int HORIZONTAL_STRIDE_MOD_16 = 4;
	
	@SerializedName(value = "name")
	public String name = null;
	
	/**
	 * Created eagerly so every setter can write into it without a null check.
	 */
	@SerializedName(value = "video_codec")
	public VideoCodec videoCodec = new VideoCodec();
	
	@SerializedName(value = "audio_codec")
	public AudioCodec audioCodec = new AudioCodec();
	
	@SerializedName(value = "image_buffer")
	public ImageBuffer imageBuffer = new ImageBuffer();

	@SerializedName(value = "circular_buffer_size")
	public int circularBufferSize = 2;
	
	@SerializedName(value = "target_frame_time")
	public double targetFrameTime = 0.02666666667;

	public DeviceInfoBuilder setName(String name)
	{
		this.name = name;
		return this;
	}
	
	/**
	 * Stores a copy, so later changes to the caller's Dimensions object do not reach the builder;
	 * a null argument throws NullPointerException. These dimensions also drive the padding-rule
	 * computation in build().
	 */
	public DeviceInfoBuilder setEncoderDimensions(Dimensions dimensions)
	{
		this.videoCodec.dimensions = new Dimensions(dimensions.width, dimensions.height);
		return this;
	}

	public DeviceInfoBuilder setEncoderName(String encoderName)
	{
		this.videoCodec.name = encoderName;
		return this;
	}

	public DeviceInfoBuilder setAudioEncoderName(String encoderName)
	{
		this.audioCodec.name = encoderName;
		return this;
	}
	
	public DeviceInfoBuilder setMimeFormat(String format)
	{
		this.videoCodec.mimeFormat = format;
		return this;
	}
	
	public DeviceInfoBuilder setColorFormat(int format)
	{
		this.videoCodec.colorFormat = format;
		return this;
	}
	
	/**
	 * The flag lives in VideoCodec.createByName (JSON "create_by_name") and reaches DeviceInfo as
	 * configureVideo.
	 */
	public DeviceInfoBuilder setConfigureVideo(boolean configure)
	{
		this.videoCodec.createByName = configure;
		return this;
	}
	
	public DeviceInfoBuilder setConfigureAudio(boolean configure)
	{
		this.audioCodec.createByName = configure;
		return this;
	}
	
	public DeviceInfoBuilder setUseHW2D(boolean useHW2D)
	{
		this.imageBuffer.useHW2D = useHW2D;
		return this;
	}
	
	public DeviceInfoBuilder setSwapUV(boolean swapUV)
	{
		this.imageBuffer.swapUV = swapUV;
		return this;
	}
	
	public DeviceInfoBuilder setCircularBufferSize(int newSize)
	{
		this.circularBufferSize = newSize;
		return this;
	}
	
	public DeviceInfoBuilder setTargetFrameTime(double newTime)
	{
		this.targetFrameTime = newTime;
		return this;
	}
	
	/**
	 * Hand-set offsets and strides reach DeviceInfo only when no padding rule applies; with a
	 * positive rule and dimensions, build() overwrites all of them.
	 */
	public DeviceInfoBuilder setPlanarOffsetPortrait(int offset)
	{
		this.imageBuffer.planarOffsetPortrait = offset;
		return this;
	}
	
	public DeviceInfoBuilder setPlanarOffsetLandscape(int offset)
	{
		this.imageBuffer.planarOffsetLandscape = offset;
		return this;
	}
	
	public DeviceInfoBuilder setChromaOffsetPortrait(int offset)
	{
		this.imageBuffer.chromaOffsetPortrait = offset;
		return this;
	}
	
	public DeviceInfoBuilder setChromaOffsetLandscape(int offset)
	{
		this.imageBuffer.chromaOffsetLandscape = offset;
		return this;
	}
	
	public DeviceInfoBuilder setStrideYPortrait(int stride)
	{
		this.imageBuffer.strideYPortrait = stride;
		return this;
	}
	
	public DeviceInfoBuilder setStrideYLandscape(int stride)
	{
		this.imageBuffer.strideYLandscape = stride;
		return this;
	}
	
	public DeviceInfoBuilder setStrideUPortrait(int stride)
	{
		this.imageBuffer.strideUPortrait = stride;
		return this;
	}
	
	public DeviceInfoBuilder setStrideULandscape(int stride)
	{
		this.imageBuffer.strideULandscape = stride;
		return this;
	}
	
	public DeviceInfoBuilder setStrideVPortrait(int stride)
	{
		this.imageBuffer.strideVPortrait = stride;
		return this;
	}
	
	public DeviceInfoBuilder setStrideVLandscape(int stride)
	{
		this.imageBuffer.strideVLandscape = stride;
		return this;
	}
	
	public DeviceInfoBuilder setStrideUVPortrait(int stride)
	{
		this.imageBuffer.strideUVPortrait = stride;
		return this;
	}
	
	public DeviceInfoBuilder setStrideUVLandscape(int stride)
	{
		this.imageBuffer.strideUVLandscape = stride;
		return this;
	}
	
	/**
	 * Bit mask of the three padding flags, e.g. 5 = HORIZONTAL_STRIDE_MOD_16 |
	 * VERTICAL_STRIDE_MOD_16. Only a value above zero makes build() derive strides and offsets;
	 * zero or a negative value leaves them as set.
	 */
	public DeviceInfoBuilder setCodecPaddingRule(int rule)
	{
		this.imageBuffer.paddingRule = rule;
		return this;
	}
	
	public DeviceInfo build()
	{
		// A positive rule without dimensions has nothing to derive from, so the rule is skipped
		// and the stored strides and offsets pass through unchanged.
		if ((imageBuffer.paddingRule > 0) && (videoCodec.dimensions == null))
		{
			Norratia.Logger.warn("You must include dimensions when using a codec padding rule! Ignoring padding rule.");
		}
		else if ((imageBuffer.paddingRule > 0) && (videoCodec.dimensions != null))
		{
			// Odd sizes only log a warning; the halved chroma strides below then truncate, e.g. an
			// unpadded width of 721 gives strideU 360.
			if((videoCodec.dimensions.height % 2) + (videoCodec.dimensions.width % 2) > 0)
				Norratia.Logger.warn("Video dimensions should be even! Current dimensions: " + videoCodec.dimensions.width + "x" + videoCodec.dimensions.height);
			
			// Portrait uses the shorter side as width and the longer as height whatever order was
			// given, so 1920x1080 and 1080x1920 give identical results.
			int width = videoCodec.dimensions.height < videoCodec.dimensions.width ? videoCodec.dimensions.height : videoCodec.dimensions.width;
			int height = videoCodec.dimensions.height > videoCodec.dimensions.width ? videoCodec.dimensions.height : videoCodec.dimensions.width;
			
			// (x + 15) & ~15 rounds up to the next multiple of 16, e.g. 1080 becomes 1088 while
			// 1920 stays. Luma and interleaved UV rows share this stride; separate U and V planes
			// use half of it.
			int strideY = (imageBuffer.paddingRule & HORIZONTAL_STRIDE_MOD_16) > 0 ? (width + 15) & ~15 : width;
			// Portrait
			imageBuffer.strideYPortrait = strideY;
			imageBuffer.strideUVPortrait = strideY;
			imageBuffer.strideUPortrait = strideY / 2;
			imageBuffer.strideVPortrait = strideY / 2;
			
			// Worked example with rule 7 and 1080x1920: strideY 1088, videoHeight 1920, and the
			// luma area 1088*1920 = 2088960 is already a multiple of 2048, which (n + 2047) &
			// ~2047 would otherwise round up to.
			int videoHeight = (imageBuffer.paddingRule & VERTICAL_STRIDE_MOD_16) > 0 ? (height + 15) & ~15 : height;
			int totalPixels = ((imageBuffer.paddingRule & TOTAL_SIZE_MOD_2048) > 0 ? (strideY * videoHeight + 2047) & ~2047 : strideY * videoHeight);
			// Chroma offset is the gap between the unpadded and padded luma sizes: 2088960 -
			// 1080*1920 = 15360 in the example.
			imageBuffer.chromaOffsetPortrait = totalPixels - width * height;
			// Compares a U plane laid out with padded height and half stride against an unpadded
			// one: 1920*544/2 - (540*1920)/2 = 522240 - 518400 = 3840 in the example.
			imageBuffer.planarOffsetPortrait = videoHeight * imageBuffer.strideUPortrait / 2 - (width / 2 * height) / 2;

			// Landscape
			strideY = (imageBuffer.paddingRule & HORIZONTAL_STRIDE_MOD_16) > 0 ? (height + 15) & ~15 : height;
			// Landscape swaps the roles: rows span the longer side and vertical padding applies to
			// the shorter, so the example gives strideY 1920, strideU 960, videoHeight 1088,
			// chroma offset 15360 and planar offset 1088*960/2 - (1080*960)/2 = 3840.
			imageBuffer.strideYLandscape = strideY;
			imageBuffer.strideUVLandscape = strideY;
			imageBuffer.strideULandscape = strideY / 2;
			imageBuffer.strideVLandscape = strideY / 2;
			
			videoHeight = (imageBuffer.paddingRule & VERTICAL_STRIDE_MOD_16) > 0 ? (width + 15) & ~15 : width;
			totalPixels = (imageBuffer.paddingRule & TOTAL_SIZE_MOD_2048) > 0 ? (strideY * videoHeight + 2047) & ~2047 : strideY * videoHeight;
			imageBuffer.chromaOffsetLandscape = totalPixels - width * height;
			imageBuffer.planarOffsetLandscape = videoHeight * imageBuffer.strideULandscape / 2 - (width * (height / 2)) / 2;
		}
		
		// The derived values stay in imageBuffer; a later build() recomputes them identically,
		// since they depend only on the dimensions and rule.
		DeviceInfo info = new DeviceInfo();
		// DeviceInfo receives the same Dimensions instance the builder holds, not a copy, so a
		// change through one is visible through the other.
		info.name = this.name;
		
		// Copy some basic details
		info.dimensions = videoCodec.dimensions;
		info.audioEncoderName = audioCodec.name;
		info.videoEncoderName = videoCodec.name;
		info.mimeFormat = videoCodec.mimeFormat;
		info.colorFormat = videoCodec.colorFormat;
		info.swapUV = imageBuffer.swapUV;
		
		info.chromaOffsetPortrait = imageBuffer.chromaOffsetPortrait;
		info.chromaOffsetLandscape = imageBuffer.chromaOffsetLandscape;
		info.planarOffsetPortrait = imageBuffer.planarOffsetPortrait;
		info.planarOffsetLandscape = imageBuffer.planarOffsetLandscape;
		info.strideYPortrait = imageBuffer.strideYPortrait;
		info.strideUVPortrait = imageBuffer.strideUVPortrait;
		info.strideUPortrait = imageBuffer.strideUPortrait;
		info.strideVPortrait = imageBuffer.strideVPortrait;
		info.strideYLandscape = imageBuffer.strideYLandscape;
		info.strideUVLandscape = imageBuffer.strideUVLandscape;
		info.strideULandscape = imageBuffer.strideULandscape;
		info.strideVLandscape = imageBuffer.strideVLandscape;
		
		// The create_by_name flags cross over under new names, as configureAudio and
		// configureVideo.
		info.configureAudio = audioCodec.createByName;
		info.configureVideo = videoCodec.createByName;
		
		info.useHW2D = imageBuffer.useHW2D;
		
		return info;
	}
	
	/**
	 * A colorFormat of -1 and null strings mark values never set; build() copies them as they are.
	 */
	public static class VideoCodec {
		@SerializedName(value = "dimensions")
		public Dimensions dimensions = null;
		
		@SerializedName(value = "name")
		public String name = null;
		
		@SerializedName(value = "mime")
		public String mimeFormat = null;
		
		@SerializedName(value = "color_format")
		public int colorFormat = -1;
		
		@SerializedName(value = "create_by_name")
		public boolean createByName = true;
	}
	
	public static class AudioCodec {
		@SerializedName(value = "name")
		public String name = null;
		
		@SerializedName(value = "create_by_name")
		public boolean createByName = true;
	}
	
	/**
	 * Per-orientation strides and offsets, either set by hand or filled by build() from the
	 * padding rule.
	 */
	public static class ImageBuffer {
		@SerializedName(value = "swap_uv")
		public boolean swapUV = false;
		
		@SerializedName(value = "padding_rule")
		public int paddingRule = 0;
		
		@SerializedName(value = "chroma_offset_portrait")
		public int chromaOffsetPortrait = 0;
		
		@SerializedName(value = "chroma_offset_landscape")
		public int chromaOffsetLandscape = 0;
		
		@SerializedName(value = "planar_offset_portrait")
		public int planarOffsetPortrait = 0;
		
		@SerializedName(value = "planar_offset_landscape")
		public int planarOffsetLandscape = 0;

		@SerializedName(value = "stride_y_portrait")
		public int strideYPortrait = 0;

		@SerializedName(value = "stride_y_landscape")
		public int strideYLandscape = 0;

		@SerializedName(value = "stride_u_portrait")
		public int strideUPortrait = 0;

		@SerializedName(value = "stride_u_landscape")
		public int strideULandscape = 0;

		@SerializedName(value = "stride_v_portrait")
		public int strideVPortrait = 0;

		@SerializedName(value = "stride_v_landscape")
		public int strideVLandscape = 0;

		@SerializedName(value = "stride_uv_portrait")
		public int strideUVPortrait = 0;

		@SerializedName(value = "stride_uv_landscape")
		public int strideUVLandscape = 0;
		
		@SerializedName(value = "use_hw2d")
		public boolean useHW2D = true;
	}
}
