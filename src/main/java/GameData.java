import javax.microedition.rms.RecordStore;

public final class GameData {
	
	public static byte stageCount = 3;
	/**
	 * Set when a homing bullet hits an actor of type 7 or more. Patterns 21 and 22 count it down
	 * through stunTimer.
	 */
	public static boolean stunned = false;	
	public static byte firstStage = 1;
	public static int stunTimer = 0;

	// sine lookup - 0 to 90
	private static final short[] sinTable = new short[]{ 0, 175, 349, 524, 698,
									872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756, 2924,
									3090, 3255, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000,
									5150, 5299, 5446, 5592, 5736, 5878, 6018, 6156, 6293, 6428, 6561, 6691, 6820,
									6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771, 7880, 7986, 8090, 8192, 8290,
									8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336,
									9397, 9455, 9511, 9563, 9612, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9902,
									9925, 9945, 9962, 9976, 9986, 9994, 9998, 10000
								};

	/**
	Horizontal component of a direction, used for x velocity.
	@param angle angle in degrees
	@return result from (-10000 to 10000)
	*/
	public static short cos(int angle){
		//normalize angle to 0..360
		if (angle > 360) angle = angle % 360;
		// Negative angles wrap: -30 becomes 330. Exactly 360 is kept and reads the same as 0.
		if (angle < 0) angle = 360-((-angle)%360);

		//mirror the quarter table over the full circle
		if (angle < 180) {
			// sinTable holds sine × 10000 for 0..90 degrees, so index 30 is 5000. This returns
			// 10000 at 0, 0 at 90 and -10000 at 180.
			if (angle < 90)
				return sinTable[90-angle];
			else
				return (short)-sinTable[angle-90];
		}
		else{
			if (angle < 270)
				return (short)-sinTable[270-angle];
			else
				return sinTable[angle-270];
		}
	}

	/**
	Vertical component of a direction, used for y velocity.
	@param angle angle in degrees
	@return result from (-10000 to 10000)
	*/
	public static short sin(int angle){
		//normalize angle to 0..360
		if (angle > 360) angle = angle % 360;
		if (angle < 0) angle = 360-((-angle)%360);

		//mirror the quarter table over the full circle
		if (angle < 180) {
			// Returns 0 at 0, 10000 at 90 (screen down) and -10000 at 270; 45 gives 7071.
			if (angle < 90)
				return sinTable[angle];
			else
				return sinTable[180-angle];
		}
		else{
			if (angle < 270)
				return (short)-sinTable[angle-180];
			else
				return (short)-sinTable[360-angle];
		}
	}

	public static final byte[] menuLabels = new byte[]{0, 1, 2, 3, 4, 5};

	public static final short[][] layerTable = new short[][]{
		{1, 0, 1, 101, 3, 103, 4},
		{1, 0, 1, 0, 3, 0, 4},
		{0, 0, 1, 103, 2, 109, 3},
		{1, 0, 1, 101, 3, 103, 4},
		{0, 0, 1, 103, 2, 109, 3}
	};
	
	//level wave data	
	public static final byte[][][] getLevelData(int level){
		byte[][][] data = null;
		// Levels outside 1..5 return null, and level 4 repeats level 1.
		switch (level){
			case 1:
				data = new byte[][][]{
					{{10},{0,15,-1}},
					{{10},{10,1,4}},
					{{10},{0,15,-1}},
					{{10},{10,1,4}},	
					{{20},{21,1,7}}
				};
				break;
				
			case 2:
				data = new byte[][][]{
					{{10},{0,15,-1}},
					{{10},{10,1,5}},
					{{10},{0,15,-1}},
					{{10},{10,1,4}},
					{{10},{0,6,-1}},
					{{10},{10,1,5}},
					{{20},{22,1,8}}
				};
				break;
				
			case 3:
				data = new byte[][][]{
					{{10},{0,15,-1}},
					{{10},{10,1,6}},
					{{10},{0,15,-1}},
					{{10},{10,1,5}},
					{{10},{0,15,-1}},
					{{10},{10,1,6}},
					{{10},{0,5,-1}},
					{{20},{23,1,9}}
				};
				break;
				
			case 4:
				data = new byte[][][]{
					{{10},{0,15,-1}},
					{{10},{10,1,4}},
					{{10},{0,15,-1}},
					{{10},{10,1,4}},	
					{{20},{21,1,7}}
				};
				break;
				
			case 5:
				data = new byte[][][]{
					{{10},{0,15,-1}},
					{{10},{10,1,6}},
					{{10},{0,15,-1}},
					{{10},{10,1,5}},
					{{10},{0,15,-1}},
					{{10},{10,1,6}},
					{{10},{0,5,-1}},
					{{20},{22,1,8}}
				};
				break;
		}
		return data;
	}
	
	private static final String[] labels = {"CONTINUE", //before START
											"START","RANK","OPTION",
											"HELP","EXIT","","Hero Peter",
											"Game control\n\n5/ok push = move up\n5/ok/put up = move down\n6 fire when POW full\n\nBrightfield is a professional company which deals in mobile games and other mobile products, you can find the best and cheapest games here which can make your game experience much more wonderful, each game is selected carefully by our professional staffs in order to make you satisfied. If you have any questions or suggestions, please login our website www.brightfield.example to find the answers or email us at support@brightfield.example, we will be always there and waiting for you!",
											"","","PRESS ANY KEY","","",
											"","FINISH","BACK","SOUND","LOADING...","OK","VICTORY","NAME","DIFFICULTY",
											"EASY","HARD","ON","OFF",
											"","" 
											};
	
	public static String getString(int index){
		// An index outside labels throws ArrayIndexOutOfBoundsException.
		return labels[index];
	}
	
	/** 
	* Loads the first record of the record store, or replaces the record
	* store with the given byte array when saving.
	*/
	public static byte[] accessRecord(boolean isLoad, byte[] input, String recordname)
	{   
		byte[] result = null;
		RecordStore recordStore = null;

		// A save with no data writes nothing and returns null.
		if (input == null && !isLoad)
			return null; // Could not write on input == null

		try{
			// Deleting first makes the save land as record 1 of a fresh store. If the delete
			// fails, the setRecord branch overwrites record 1 instead.
			if (!isLoad){ //clear old record
				try{	
					RecordStore.deleteRecordStore(recordname);	
				}
				catch (Exception e){	
				}
			}
			
			// Opening with create set to true makes an empty store even on load, and the load then
			// returns null.
			recordStore = RecordStore.openRecordStore(recordname, true); 
			
			if(recordStore.getNumRecords() == 0) //no record store
			{
				if (!isLoad){ //save current play
					recordStore.addRecord(input, 0, input.length);		
				}
			}
			else //have records
			{
				if (isLoad){ //load saved play
					result = recordStore.getRecord(1);		
				}
				else{
					recordStore.setRecord(1, input, 0, input.length);
				}				
			}
			recordStore.closeRecordStore();
		} 
		catch(Exception e){
			// A failed add, set or get skipped the close above.
			try{
				if (recordStore != null) recordStore.closeRecordStore();
			}
			catch(Exception e2){
			}
		}
		// A save always returns null. A load returns null when there is no record or any record
		// store call throws.
		return result;
	}
}
