package com.garlevel.annotations;

import com.garlevel.niplj.NIPLJ;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents the details of an Extract-Zone-Entity.
 */

public class ExtractZone 
{
	
	RectangleAnnotation zoneRect				= null;
	
	/**
	 * The partition lines of this zone.
	 */
	Vector zonePartitionVector			= null;
	public boolean m_IsDeleted					= false;
	private int iPartitionID					= 0  ;
	
	/**
	 * Constructs ExtractZone for the specified RectangleAnnotation.
	 */
	public ExtractZone(RectangleAnnotation _zoneRect)
	{
		try
		{
			zoneRect = _zoneRect;
			zonePartitionVector = new Vector();
		}catch(Exception e){
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
		}
	}
	
	/**
	 * This method adds a new partition for the zone.
     *
     * @param _lineToInsert		LineToInsert to be added in the Vector of Partition Lines
     * @return	PartitionID
     */
	public int addPartition(LineAnnotation _lineToInsert)
	{
		int index = 0;
		LineAnnotation lineAtCurrentIndex = null;
		Enumeration enumPartition = zonePartitionVector.elements();
		
		while(enumPartition.hasMoreElements())
		{
			lineAtCurrentIndex = (LineAnnotation)enumPartition.nextElement();
			
			// The list stays sorted by x_startPoint. A new line goes before the first line with an
			// equal or greater start, so among lines with the same x it ends up first.
			if(lineAtCurrentIndex.x_startPoint < _lineToInsert.x_startPoint)
			{index++;}
			else
			{break;}
		}
		
		//set partition-id for linetoInsert.
		_lineToInsert.m_iZonePartitionID = iPartitionID++;
		
		zonePartitionVector.insertElementAt(_lineToInsert, index);
		
		return _lineToInsert.m_iZonePartitionID;
	}
	
	/**
	 * This method removes a partition from the zone.
     *
     * @param _partitionIDtoRemove		Partition-ID to be removed from the Vector of Partition Lines
     */
	public void removePartition(int _partitionIDtoRemove)
	{
		int index = 0;
		LineAnnotation lineAtCurrentIndex = null;
		Enumeration enumPartition = zonePartitionVector.elements();
		
		while(enumPartition.hasMoreElements())
		{
			lineAtCurrentIndex = (LineAnnotation)enumPartition.nextElement();
			
			if(lineAtCurrentIndex.m_iZonePartitionID == _partitionIDtoRemove)
			{break;}
			
			index++;
		}
		
		// If no line has the given ID, index equals the size and removeElementAt throws
		// ArrayIndexOutOfBoundsException.
		zonePartitionVector.removeElementAt(index);
		
	}
	
	/**
	 * This method sets the zoneDeletedFlag.
     */
	public void setAsDeletedZone()
	{
		m_IsDeleted			 	= true;
		zoneRect				= null;
		// After this, the partition methods of this zone throw NullPointerException.
		zonePartitionVector 	= null;
	}
	
	/**
	 * This method returns the Zone Partition Coordinates.
     *
     * @return		returnString - contains the Partition details.
     */
	public String getPartitionCoordinates()
	{
		Enumeration enumPartition		= zonePartitionVector.elements();
		LineAnnotation currentLine		= null;
		boolean isFirst					= true;
		String returnString				="";
		
		while(enumPartition.hasMoreElements())
		{
			currentLine = (LineAnnotation)enumPartition.nextElement();
			
			// Lines marked deleted are skipped. The output is x1,y1,x2,y2 for each line, separated
			// by ';', for example "10,0,10,50;40,0,40,50", or "" when there are none.
			if(!currentLine.m_Is_Deleted)
			{
				if(isFirst)
				{isFirst = false;}
				else
				{returnString = returnString + ";";}
				
				returnString = returnString + currentLine.x_startPoint + "," + currentLine.y_startPoint
				 + "," + currentLine.x_endPoint + "," + currentLine.y_endPoint;
			}
		}
		return returnString;
	}
}
