package com.garlevel.niplj.fileformat;

import java.util.HashMap;
import java.util.Map;

//=====================================================structure PROPERTY==========================================================================================================================//	
/**
 * <code>Property< T ></code> class is used to hold the values of properties or fields of jpeg File.
 * <p> Application can get the value of a field using getValue() method and then cast it to the type similar to the jpeg Field data type as per the JPEG Specification. </p>
 * 
 * To check for field data type refer <code>com.garlevel.niplj.fileformat.JpegFields</code>
 * 
 * @see com.garlevel.niplj.fileformat.JpegFields
 * @see com.garlevel.niplj.fileformat.JpegFields.IField
 *  
 */
public class Property<T> implements Cloneable
{
	private T data;

	/**
	 * Constructs Property with the passed data. <br>
	 * Note: Constructor is only scoped to package level and no one is allowed to create instance of this class outside the package.
	 * 
	 * @param data To hold the value of the field
	 */
	Property(T data)
	{
		this.data = data;
	}
	
	/**
	 * Returns the data value of field. 
	 * <p> Application needs to cast this data value in type as specified in the JPEG specification. </p>  
	 * To check for field data type refer <code>com.garlevel.niplj.fileformat.JpegFields</code>
	 * 
	 * @see com.garlevel.niplj.fileformat.JpegFields
	 * @see com.garlevel.niplj.fileformat.JpegFields.IField
	 * 
	 * @return The data value of the field
	 */
	public T getValue() 
	{
		return data;

	}
	
	/**
	 * Creates and return the copy of this object.
	 * 
	 * @return A clone of this instance.
	 * @throws CloneNotSupportedException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object clone() throws CloneNotSupportedException
	{
		
		// Stays null only for a null map entry; every other case either assigns a copy or throws
		// before the new Property is built.
		T temp = null;

		// Only these value types are copied; any other type, including a null data value, falls
		// through to the final else.
		if (data instanceof String) 
		{
			temp = (T) new String((String)data);
		}
		else if (data instanceof Byte)
		{
			temp = (T) new Byte((Byte)data);
		}
		else if (data instanceof Short) 
		{
			temp = (T) new Short((Short)data);
		}
		else if (data instanceof Integer)
		{
			temp = (T) new Integer((Integer)data);
		}
		else if (data instanceof Float)
		{
			temp = (T) new Float((Float)data);
		}
		else if (data instanceof byte[])
		{
			// Arrays get a new backing array so the clone can be edited without touching the
			// source property's values.
			temp = (T) new byte[((byte[])data).length];
			System.arraycopy((byte[])data, 0, (byte[])temp, 0, ((byte[])data).length);

		}
		else if (data instanceof int[]) 
		{
			temp = (T) new int[((int[])data).length];
			System.arraycopy((int[])data, 0, (int[])temp, 0, ((int[])data).length);
		} 
		else if (data instanceof Map)
		{
			// Nested properties are cloned one by one, so the copy shares no Property objects with
			// the original map.
			Map<JpegFields.IField, Property<T>> dataCopy = new HashMap<JpegFields.IField, Property<T>>();
			Map<JpegFields.IField, Property<T>> dataOrg = (Map<JpegFields.IField, Property<T>>)data;
			
			// A failure on a nested entry is printed and swallowed, so the returned map may lack
			// that key and the remaining entries.
			try
			{
				for (JpegFields.IField key : dataOrg.keySet())
				{
					dataCopy.put(key, (Property)dataOrg.get(key).clone());
				}
			}
			catch (CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
			
			temp = (T) dataCopy;
		}
		else 
		{
			// A null data value fails here with a NullPointerException from getClass() rather than
			// the CloneNotSupportedException.
			throw new CloneNotSupportedException("clone is not supported for property of type "+data.getClass().getName());
		}
		
		return new Property<T>(temp);
	}

	/**
	 *  Returns string representation of the property
	 */
	@Override
	public String toString()
	{
		// Throws NullPointerException when the property holds null.
		return data.toString();
	}
}
