/*
 * Defines one shared table of seven small byte rows, built once by buildTables when the interface
 * is initialized and visible to each implementing class, such as GameMidlet.
 */
package com.BrideDex;

public interface DataTables
{
	
	/*
	 * Data Tables
	 */
	byte[][] tables = buildTables();
	
	static byte[][] buildTables()
	{
		byte[][] data = new byte[7][];
		
		data[ 0 ] = new byte[]
			
			{		
			        1
		
			};
		
		data[ 1 ] = new byte[]
			{
			        6
			};
	
		data[ 2 ] = new byte[]
			{
			        2, 2,
			        0, 0
			};
			
		// This is the longest row, with 23 entries; the rows range from one entry (rows 0 and 1)
		// up to this.
		data[ 3 ] = new byte[]
			{
					2, 2, 2,
					3, 3, 3, 3,
					4, 4, 4, 4,
					2, 2,
					3, 3, 3, 3, 3,
					4, 4, 4, 4,
					2
			};

		data[ 4 ] = new byte[]
			{
				0, 0, 0,
				2, 2, 2,
				2, 2, 2,
				2,
				1
			};

		data[ 5 ] = new byte[]
			{
				   
					2,2,2,
					5,5,5,
					
					2,2,2,
					5,5,5
					
			
			};
	
		data[ 6 ] = new byte[]
			{
				6,6,6,
				6,6,6,
				
				6,6,6,
				6,6,6
			
			};
		
		return data;
	}
}
