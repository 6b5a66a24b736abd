/*
 * Delivers one image held by an NG_BufferedImageOperations to AWT image consumers in a single
 * pass. Consumers are tracked in a Vector. addConsumer registers a consumer once and at once sends
 * it the dimensions, colour model and hints. startProduction then sends these again with
 * properties, all pixels in one setPixels call, and completion, and finally unregisters the
 * consumer.
 */
package com.garlevel.niplj.operations;

import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;

import java.awt.Dimension;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;
import java.util.Vector;

public class NG_SimpleImageProducer
implements ImageProducer {
	
	private ImageConsumer	m_imgConsumer;
	private	Vector			m_VectorConsumers;
	private	NG_BufferedImageOperations m_BufferedImage;
	private	Dimension		m_ConsumerDim;
	
	public	NG_SimpleImageProducer(NG_BufferedImageOperations src){
		m_BufferedImage = src;
		// The size is captured once here. initConsumer and sendPixels use this reference, while
		// startProduction reads the image's own field.
		m_ConsumerDim = m_BufferedImage.ImageDimension;
		m_VectorConsumers = new Vector();
	}

	/**
	 * Sends dimensions, colour model, properties, hints, pixels and completion, then unregisters
	 * the consumer. On any exception the consumer is told IMAGEERROR, so it does not wait forever
	 * (an AWT consumer cannot read the packed 1- and 4-bit rows this producer sends).
	 */
	public	void	startProduction(ImageConsumer ic){
		addConsumer(ic);
		
		try {
			ic.setDimensions(m_BufferedImage.ImageDimension.width , m_BufferedImage.ImageDimension.height);
			ic.setColorModel(m_BufferedImage.colormodel);
			Hashtable HT = new Hashtable();
			// Hashtable rejects a null value with NullPointerException, which the catch turns into
			// IMAGEERROR.
			HT.put("Properties", m_BufferedImage.m_ImageProperties);
			ic.setProperties(HT);
			ic.setHints(ImageConsumer.COMPLETESCANLINES|
				ImageConsumer.TOPDOWNLEFTRIGHT|
				ImageConsumer.SINGLEPASS);
			sendPixels(ic);
			ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
			removeConsumer(ic);
		}
		catch (Exception e)
		{
			ic.imageComplete(ImageConsumer.IMAGEERROR);
		}
	}

	public	void	requestTopDownLeftRightResend(ImageConsumer ic){
	}

	public	void	removeConsumer(ImageConsumer ic){
		m_VectorConsumers.removeElement(ic);
		ic = null;
		// Cleared no matter which consumer was removed.
		m_imgConsumer = null;
	}

	public	boolean	isConsumer(ImageConsumer ic){
		if(m_VectorConsumers.contains(ic))
			return true;

		return false;
	}

	public	void	addConsumer(ImageConsumer ic){
		// Duplicates are ignored, so initConsumer runs only on a consumer's first registration.
		if(m_VectorConsumers.contains(ic))
			return;
		m_VectorConsumers.addElement(ic);
		initConsumer(ic);
		m_imgConsumer = ic;
	}

	private void initConsumer(ImageConsumer ic){
		if(isConsumer(ic)){
			ic.setDimensions(m_ConsumerDim.width , m_ConsumerDim.height);
			ic.setColorModel(m_BufferedImage.colormodel);
			ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT |
						ImageConsumer.COMPLETESCANLINES |
						ImageConsumer.SINGLEPASS |
						ImageConsumer.SINGLEFRAME);
		}
	}

	private	void sendPixels(ImageConsumer ic)	throws	NGIMException,Exception,Error	{
		// Byte rows step by ScanSize and int rows step by the width. If the buffer is any other
		// type, no pixels are sent, but completion is still reported.
		if(m_BufferedImage.DataBuffer instanceof byte[])	{
			ic.setPixels(0, 0, m_ConsumerDim.width , m_ConsumerDim.height, m_BufferedImage.colormodel, (byte[]) m_BufferedImage.DataBuffer, 0, 
				(int) m_BufferedImage.ScanSize);
		}
		else if(m_BufferedImage.DataBuffer instanceof int[])	{
			ic.setPixels(0, 0, m_ConsumerDim.width , m_ConsumerDim.height, m_BufferedImage.colormodel, (int[]) m_BufferedImage.DataBuffer, 0, 
				(int) m_ConsumerDim.width);
		}
	}

	/**
	 * Only this producer's reference to the image is dropped; the image keeps its buffer for its
	 * other users.
	 */
	public	void	finalize()	throws	Throwable{
		if(m_BufferedImage != null)	{
			m_BufferedImage = null;
		}
		m_imgConsumer = null;
		m_ConsumerDim = null;
		m_VectorConsumers = null;
	}
}
