package com.gartalin.client.objects;

/**
 * Fixed-size history of characters. Once MaxLength characters are stored, each new save drops the
 * oldest, so only the most recent MaxLength are kept.
 */
public class SavedDataObject {
	public static final int PREVDATALENGTH = 20;
	
	private final Character[] data;
	
	private int position;
	
	public SavedDataObject(){
		this(PREVDATALENGTH);
	}
	
	public SavedDataObject(int MaxLength){
		data = new Character[MaxLength];
		
		Clear();
	}
	
	public int GetMaxLength(){
		return data.length;
	}
	
	public void Save(char Data){
		// When full, every entry shifts left by one. With 20 slots, the 21st save drops the first
		// and lands in slot 19.
		if(position >= data.length){
			// Drop the oldest save
			for(int idx = 1; idx < data.length; idx ++)
				data[idx - 1] = data[idx];
			
			// Clear the last slot for now
			data[data.length - 1] = null;
			
			// Set the position here for the next step
			position = data.length - 1;
		} // if (position above max length)
		
		// Save as appropriate
		data[position] = Data;
		
		position++;
	} // Save (char)
	
	/**
	 * Return the saved data.
	 * @return Copy of the saved data, or null if nothing has been saved
	 */
	public char[] Get(){
		// position counts the filled slots, so the returned array is exactly that long.
		if(position > 0){
			char[] savedData = new char[position];
			
			for(int idx = 0; idx < position; idx++)
				savedData[idx] = data[idx];
			
			return savedData;
		}
		
		return null;
	}

	/**
	 * Clear all saved data
	 */
	public void Clear(){
		for(int idx = 0; idx < data.length; idx ++)
			data[idx] = null;
		
		position = 0;
	} // Clear ()
	
	/**
	 * More efficient test to see if any data has been saved.
	 * @return True if any data has been saved, false if it's empty.
	 */
	public boolean hasData(){
		return position > 0;
	} // hasData ()
}
