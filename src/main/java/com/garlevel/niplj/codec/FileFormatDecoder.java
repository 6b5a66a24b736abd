package com.garlevel.niplj.codec;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.tif6.TableStore;
import com.garlevel.niplj.generic.Generic;
import com.garlevel.niplj.generic.ImageProperties;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;

import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Abstract class for all the file decoding.
 * It acts as a image producer , ie new <code> ImageConsumer </code>
 * will be registered for each call to <code> startProduction </code>. <BR>
 * It also acts as a observable giving percentage of decoding done, observer
 * is notifed when decode of rows more than <code> m_iUpdateAfterRows </code> are decoded <BR> 
 * a inbuilt observer checks for abort
 * <BR>
 * All decoder must provide a implimentation for <code>getOffset</code> and <code> decode</code>
 * methods <BR>
 *
 */
public abstract class FileFormatDecoder extends Observable implements ImageProducer, Observer{
	
	/**
	 * Holds only the buffer from the latest update call, not the whole image.
	 * getCompleteImageDataBuffer returns this same reference.
	 */
	public Object m_ImageData;
	
	/**
	 * Once set, update ignores further data until startProduction clears it.
	 */
	protected boolean isDecodeAborted=false;
	protected boolean m_isPropertiesSet;
	
	protected int mi_ReturnDataAs;
	protected int mi_CurrentRow;
	/**
	 * Rows per delivered chunk. 0 means the whole image and is replaced by the height in
	 * setPropertiesInConsumer.
	 */
	protected int m_iUpdateAfterRows;
	
	/**
	 * Scratch buffers are kept across chunks and reallocated only when a larger chunk needs more
	 * room.
	 */
	private byte[] m_bTempDataBuff;
	private int[] m_iTempDataBuff;
	
	protected float mf_DecodeStatus;
	/**
	 * Observers are kept here instead of in Observable. The overridden add, count, delete and
	 * notify methods all use this list, and no setChanged call is needed.
	 */
	protected Vector m_ObserverVector;
	
	protected Hashtable m_Properties;
	protected ImageProperties m_ImageProperties;
	protected Vector m_ConsumerVector;
	
	public RandomInputStream m_InStream;
	protected ImageConsumer m_Consumer;
	
	/**
	 * Constructor for the class.
	 * <BR>
	 * @param oDecParm Decode parameters as specified by the user
	 * @param oRandomInputStream Input stream on which file format parsing and decoding is to be done.
	 */
	public FileFormatDecoder(DecodeParam oDecParm, RandomInputStream oRandomInputStream){
		m_InStream = oRandomInputStream;

		m_ConsumerVector = new Vector(1,1);
		m_ObserverVector = new Vector(1,1);
		
		m_Properties = new Hashtable(1);
		m_ImageProperties = new ImageProperties();
		
		// oDecParm must not be null. Its return type selects the branch taken in
		// setPixelInConsumer.
		mi_ReturnDataAs = oDecParm.getReturnType();
		m_iUpdateAfterRows = oDecParm.getUpdateAfterRows();
	}

	public void finalize() throws Throwable {
		m_ConsumerVector=null;
		m_ObserverVector = null;
		m_Consumer = null;
		m_Properties = null;
		m_ImageProperties = null;
		m_InStream = null;
		m_bTempDataBuff=null;
		m_iTempDataBuff=null;
		
	}
	
	/**
	 * Offset lookup implemented by each decoder
	 * @param iOffset - 0 based offset on image
	 */
	public abstract int getOffset(int iOffset) throws NGIMException, IOException;
	
	/**
	 * The actual decode function, implemented by each decoder.
	 * Decoded data is passed to {@link #update(Observable, Object) }
	 */
	public abstract void decode() throws NGIMException, Exception, Error;
	
	/**
	 * API to add consumer to the list and call decode
	 */
	public void startProduction(ImageConsumer oConsumer) throws Error{
		// Decode runs on the caller's thread, and the consumer stays registered after production
		// ends.
		if(!isConsumer(oConsumer))
			addConsumer(oConsumer);
		try{
			// Set before decode because setHints, setPropertiesInConsumer and update write to
			// m_Consumer. The resets below let the same decoder run again.
			m_Consumer = oConsumer;
			isDecodeAborted = false;	
			mi_CurrentRow = 0;
			mf_DecodeStatus = 0f;
			decode();
			
			//If decode is done send complete information to the consumer
			if(!isDecodeAborted)
				oConsumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
		}catch(NGIMException e1) {
			// Exceptions end here: the consumer gets IMAGEERROR and the caller sees a normal
			// return.
			isDecodeAborted = true;
			if(m_Consumer != null)
				m_Consumer.imageComplete(ImageConsumer.IMAGEERROR);
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e1));
			e1.printStackTrace();
		}catch(Exception e2) {
			isDecodeAborted = true;
			if(m_Consumer != null)
				m_Consumer.imageComplete(ImageConsumer.IMAGEERROR);
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e2));
			e2.printStackTrace();
		}catch(Error e3) {
			// Errors get the same report and are then rethrown to the caller.
			isDecodeAborted = true;
			if(m_Consumer != null)
				m_Consumer.imageComplete(ImageConsumer.IMAGEERROR);
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e3));
			e3.printStackTrace();
			throw e3;
		}
	}

	/**
	 * API not implimented yet
	 */
	public void requestTopDownLeftRightResend(ImageConsumer oConsumer){}
	
	/**
	 * Remove consumer
	 */
	public void removeConsumer(ImageConsumer oConsumer){
		// Does not stop a decode that is already running; that decode keeps writing to m_Consumer.
		m_ConsumerVector.removeElement(oConsumer);
	}
	
	/**
	 * is the passed consumer already in the list
	 */
	public boolean isConsumer(ImageConsumer oConsumer){
		return(m_ConsumerVector.contains(oConsumer));
	}
	
	/**
	 * add consumer to local consumer list
	 */
	public void addConsumer(ImageConsumer oConsumer){
		if(!m_ConsumerVector.contains(oConsumer))
			m_ConsumerVector.addElement(oConsumer);
	}

	/**
	 * To set hints in consumer
	 * @param iHints - information for consumer on hints set by image producer
	 */
	protected void setHints(int iHints) {
		// Valid only during production, since m_Consumer is null before the first startProduction.
		m_Consumer.setHints(iHints);
	}
	
	/**
	 * Method to set properties in consumer just after start of production
	 */	
	protected void setPropertiesInConsumer() throws Error {
		
		// Must run from decode before the first update, which relies on the height and the
		// non-zero chunk size set here.
		if(m_ImageProperties == null)
			return;
		
		try{
			// Consumers can fetch the ImageProperties under the key "Properties".
			m_Properties.put("Properties", m_ImageProperties);
			m_Consumer.setDimensions(m_ImageProperties.iWidth, m_ImageProperties.iHeight);
			m_Consumer.setColorModel(m_ImageProperties.ColorModelObj);
			m_Consumer.setProperties(m_Properties);
			
			if(m_iUpdateAfterRows == 0)
				m_iUpdateAfterRows = m_ImageProperties.iHeight;
			m_isPropertiesSet = true;
		}catch(OutOfMemoryError e1){
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e1));
			e1.printStackTrace();
			throw e1;
		}
	}
	
	/**
	 * A default observer which monitors the progress of decode and updates the observers in turn
	 * it also decides whether to update all observers and consumers 
	 * @param o - Observable
	 * @param arg - decoded data buffer
	 * 
	 */
	public void update(Observable o, Object arg) {
	
		if(isDecodeAborted)
			return;
		
		try{
			m_ImageData = arg;
			int iUpdateAfterRows ;
			int iMaxRows = 0;
			
			// The last chunk is clipped to the rows left. Height 100, current row 90 and chunk
			// size 25 give 10 rows.
			if (mi_CurrentRow+m_iUpdateAfterRows < m_ImageProperties.iHeight)
				iUpdateAfterRows = m_iUpdateAfterRows;
			else
				iUpdateAfterRows= m_ImageProperties.iHeight - mi_CurrentRow;
			
			// Other buffer types deliver no pixels and do not advance the row, but observers are
			// still notified.
			if(arg instanceof byte[]) {
				byte[] compData = (byte[])arg;
				setPixelInConsumer(compData,iUpdateAfterRows);
			}else if (arg instanceof int[]) {
				int[] compData = (int[])arg;
				setPixelInConsumer(compData,iUpdateAfterRows);
			}
	
			// Read after setPixelInConsumer has advanced the row, so it counts this chunk. It is a
			// fraction from 0 to 1, and observers get it as a whole percent: 45 of 100 rows gives
			// 45.
			mf_DecodeStatus = ((float)mi_CurrentRow / m_ImageProperties.iHeight);
	
			iMaxRows = (int) (mf_DecodeStatus * 100f);
			notifyObservers(new Integer(iMaxRows));
		}catch (NGIMException e1) {
			// After a failure the consumer gets IMAGEABORTED, and the flag blocks later chunks.
			// The exception does not reach decode.
			m_Consumer.imageComplete(ImageConsumer.IMAGEABORTED);
			isDecodeAborted = true;
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e1));
			e1.printStackTrace();
		}catch (Exception e2) {
			m_Consumer.imageComplete(ImageConsumer.IMAGEABORTED);
			isDecodeAborted = true;
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e2));
			e2.printStackTrace();
		}
		arg = null;
	}
	
	/**
	 * Set pixel in pixel consumer
	 * @param compData - decoded data for row
	 * @param iRows - current rows decoded
	 * @exception NGIMException
	 */
	protected void setPixelInConsumer(int[] compData, int iRows)  throws NGIMException, Exception  {
		
		//int[] data can be set only for int color images
		if( !((m_ImageProperties.iImageType & ImageProperties.IMAGETYPE_INT_COLOR) != 0) ){
			// int buffers are accepted only for images flagged IMAGETYPE_INT_COLOR.
			throw new NGIMException("INVALID DECODEASTYPE");
		}
		switch(mi_ReturnDataAs){
		// Source type int and return is int 
			case 0: 
			// Modes 0 and 128 pass the ints through, one int per pixel.
			case 128: 
				m_Consumer.setPixels(0,mi_CurrentRow,m_ImageProperties.iWidth,iRows,
						m_ImageProperties.ColorModelObj,compData,0,m_ImageProperties.iWidth);
			break;
		// Source type int and return is converted to byte buffer in either RGB or BGR
			case 2: 
			case 4: 
				// Modes 2 and 4 pack each pixel into 3 bytes, RGB for 2 and BGR for 4. Width 100
				// and 8 rows need 2400 bytes.
				if(m_bTempDataBuff==null ||
						m_bTempDataBuff.length < 3*m_ImageProperties.iWidth*iRows) {
					m_bTempDataBuff=null;
					m_bTempDataBuff=new byte[3*m_ImageProperties.iWidth*iRows];
				}
				if (mi_ReturnDataAs == 2)
					Generic.copyARGBIntArrayToRGBByteArray(compData, 0, m_bTempDataBuff, 0, m_ImageProperties.iWidth*iRows);
				else
					Generic.copyARGBIntArrayToBGRByteArray(compData, 0, m_bTempDataBuff, 0, m_ImageProperties.iWidth*iRows);
				m_Consumer.setPixels(0,mi_CurrentRow,m_ImageProperties.iWidth,iRows,
						m_ImageProperties.ColorModelObj,m_bTempDataBuff,0,m_ImageProperties.iWidth*3);
			break;
			// On an unknown mode the row is not advanced.
			default:  throw new NGIMException("DECODEAS_TYPE.. not Supported");
		}
		mi_CurrentRow+=iRows;
	}
	
	/**
	 * Set pixel in pixel consumer
	 * @param compData - decoded data for row
	 * @param iRows - current rows decoded
	 * @exception NGIMException
	 */
	protected void setPixelInConsumer(byte[] compData, int iRows)  throws NGIMException, Exception  {
		
		switch(mi_ReturnDataAs){
		// Source type byte 
			case 0: //destination type is image type as in properties
				// Mode 0 passes packed data straight through, so the scan size follows from bits
				// per pixel. 1-bit rows take (width+7)>>3 bytes, so width 10 needs 2.
				if((m_ImageProperties.iImageType & 1) >0) {
					m_Consumer.setPixels(0,mi_CurrentRow,m_ImageProperties.iWidth,iRows,
						m_ImageProperties.ColorModelObj,compData,0,(m_ImageProperties.iWidth+7)>>3);
				}else if ((m_ImageProperties.iImageType & 4) >0){
					// 4-bit rows take (width+1)>>1 bytes, so width 11 needs 6.
					m_Consumer.setPixels(0,mi_CurrentRow,m_ImageProperties.iWidth,iRows,
							m_ImageProperties.ColorModelObj,compData,0,(m_ImageProperties.iWidth+1)>>1);
						
				}else if ((m_ImageProperties.iImageType & 8) >0) {
					m_Consumer.setPixels(0,mi_CurrentRow,m_ImageProperties.iWidth,iRows,
							m_ImageProperties.ColorModelObj,compData,0,m_ImageProperties.iWidth);
				}else if ((m_ImageProperties.iImageType & 0x10) >0) {
					throw new NGIMException("PIXELDEPTH_NOT_SUPPORTED");
				}else {
					// Other types are delivered as ARGB ints, converted from RGB or BGR bytes
					// according to the type.
					if(m_iTempDataBuff==null ||
							m_iTempDataBuff.length < m_ImageProperties.iWidth*iRows) {
						m_iTempDataBuff=null;
						m_iTempDataBuff=new int[m_ImageProperties.iWidth*iRows];
					}
					if (m_ImageProperties.iImageType == ImageProperties.IMAGETYPE_BYTE_RGB)
						Generic.copyRGBByteArrayToARGBIntArray(compData, 0, m_iTempDataBuff, 0, m_ImageProperties.iWidth*iRows);
					else if (m_ImageProperties.iImageType == ImageProperties.IMAGETYPE_BYTE_BGR)
						Generic.copyBGRByteArrayToARGBIntArray(compData, 0, m_iTempDataBuff, 0, m_ImageProperties.iWidth*iRows);
					m_Consumer.setPixels(0,mi_CurrentRow,m_ImageProperties.iWidth,iRows,
							m_ImageProperties.ColorModelObj,m_iTempDataBuff,0,m_ImageProperties.iWidth);
				}
			break;
		// Source type byte and return is converted to byte buffer in either Binary,1,4,8 or 24 bpp
			case 128: 
				// Mode 128 unpacks to one byte per pixel. The 8 spare bytes leave room for padding
				// pixels that the last row writes past width times rows.
				if(m_bTempDataBuff==null ||
						m_bTempDataBuff.length < m_ImageProperties.iWidth*iRows) {
					m_bTempDataBuff=null;
					m_bTempDataBuff=new byte[m_ImageProperties.iWidth*iRows+8];
				}
				
				if((m_ImageProperties.iImageType & 1) >0) {
						int source=0;int index1=0;int dest=0;
		
						source=0;
						dest=0;
						for(int j=0;j<iRows;j++) {
							for(int i=0;i<m_ImageProperties.iScanSize;i++) {
								source=(compData[j*m_ImageProperties.iScanSize+i]&0xff)<<3;
								// Each source byte's 8 pixels come from the lookup table run that
								// starts at byte value times 8.
								System.arraycopy(TableStore.Extract1Bit,source,m_bTempDataBuff,dest,8);
								dest+=8;
							}
							// The next row starts at a multiple of width, so padding pixels
							// written past a row's end are overwritten. Width 10 with scan size 2
							// writes 16 bytes, and the next row starts at 10.
							dest=((j+1)*m_ImageProperties.iWidth);
						}
						m_Consumer.setPixels(0,mi_CurrentRow,m_ImageProperties.iWidth,iRows,
								m_ImageProperties.ColorModelObj,m_bTempDataBuff,0,m_ImageProperties.iWidth);
			
				}else if((m_ImageProperties.iImageType & 4) >0) {
					
					int source=0;int index1=0;int dest=0;
					source=0;
					dest=0;
					for(int j=0;j<iRows;j++) {
						for(int i=0;i<m_ImageProperties.iScanSize;i++) {
							source=(compData[j*m_ImageProperties.iScanSize+i]&0xff)<<1;
							// Each source byte gives 2 pixels from the table run that starts at
							// byte value times 2.
							System.arraycopy(TableStore.Extract4Bit,source,m_bTempDataBuff,dest,2);
							dest+=2;
						}
						dest=((j+1)*m_ImageProperties.iWidth);
					}
					m_Consumer.setPixels(0,mi_CurrentRow,m_ImageProperties.iWidth,iRows,
							m_ImageProperties.ColorModelObj,m_bTempDataBuff,0,m_ImageProperties.iWidth);				
				
						
				}else if ((m_ImageProperties.iImageType & 8) >0){
					
					// 8-bit data already has one byte per pixel and is sent with the source scan
					// size.
					m_Consumer.setPixels(0,mi_CurrentRow,m_ImageProperties.iWidth,iRows,
							m_ImageProperties.ColorModelObj,compData,0,m_ImageProperties.iScanSize);
				}else {
					if(m_iTempDataBuff==null ||
							m_iTempDataBuff.length < m_ImageProperties.iWidth*iRows) {
						m_iTempDataBuff=null;
						m_iTempDataBuff=new int[m_ImageProperties.iWidth*iRows];
					}
					
					if (m_ImageProperties.iImageType == ImageProperties.IMAGETYPE_BYTE_RGB)
						Generic.copyRGBByteArrayToARGBIntArray(compData, 0, m_iTempDataBuff, 0, m_ImageProperties.iWidth*iRows);
					else if (m_ImageProperties.iImageType == ImageProperties.IMAGETYPE_BYTE_BGR)
						Generic.copyBGRByteArrayToARGBIntArray(compData, 0, m_iTempDataBuff, 0, m_ImageProperties.iWidth*iRows);

					m_Consumer.setPixels(0,mi_CurrentRow,m_ImageProperties.iWidth,iRows,
							m_ImageProperties.ColorModelObj,m_iTempDataBuff,0,m_ImageProperties.iWidth);
				}
			break;
		
			// Other modes deliver nothing, yet the row still advances.
			default:  
				break;
		}
		mi_CurrentRow+=iRows;
	}//setPixelInConsumer(byte[], int)
	
	/**
	 * Method to get properties of the image as specified in the 
	 * ImageProperties class
	 * 
	 * @return A object of class ImageProperties
	 */
	public ImageProperties getProperties(){
		return m_ImageProperties;
	}
	
	/**
	 * Returns a boolean valueif properties are set in decoder
	 * @return boolean true means success
	 */
	public boolean isPropertiesSet(){
		return m_isPropertiesSet;
	}
	
	/**
	 * Returns a float value indicating current status of rows decoded
	 * @return float indicating the decode status
	 */
	public float percentageOfDecodeComplete(){
		return mf_DecodeStatus;
	}
	
	/**
	 * Provides a boolean value of whether decoding is complete or not
	 * @return boolean
	 */
	public boolean isDecodeComplete(){
		return (mf_DecodeStatus >= 1f?true:false);
	}

	/**
	 * Adds an <code>Observer</code> to the list if it is not already present.
	 */
	public synchronized void  addObserver (Observer observer){
		// Duplicates are ignored, so an observer is called once per notification.
		if (!m_ObserverVector.contains(observer))
			m_ObserverVector.addElement(observer);
	}
	
	/**
	 * Returns size of the observable <code> Vector </code>
	 * @return iCountObserver
	 */
	public synchronized int countObservers() {
		return m_ObserverVector.size();
	}
	
	/**
	 * Removes an <code>Observer</code> from the list
	 * @param observer
	 */
	public synchronized void deleteObserver(Observer observer) {
		if(m_ObserverVector.contains(observer))
			m_ObserverVector.removeElement(observer);
	}
	
	/**
	 * Notifies unconditionally, without Observable's changed flag, on the thread running decode.
	 */
	public void notifyObservers(Object o) {
		for( Enumeration en = m_ObserverVector.elements(); en.hasMoreElements(); ) {
			Observer each = (Observer) en.nextElement();
			each.update( this, o );
		}
	}
	/**
	 * Null before the first update; after that, only the latest chunk.
	 */
	public Object getCompleteImageDataBuffer(){
		
		return m_ImageData;
	}
}
