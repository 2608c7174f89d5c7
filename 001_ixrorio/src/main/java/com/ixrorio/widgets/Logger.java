/*
 * Prints debug text to standard output with a DEBUG or DEBUG-ERROR prefix, and can append a
 * message to a file that is rotated by size. The one-argument-list debug passes a null throwable
 * to the two-argument form, and writeToFile reads its size limit from getMaxLogSize.
 */
package com.ixrorio.widgets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class Logger {



    
    public static void debug( Object... aObject  ){
    	
    	debug( null, aObject );
    
    	
    }
    
 

	/**
	 * The throwable only picks the prefix and is not printed. Example: debug("a", 1, "b") prints
	 * "DEBUG : ab", and no arguments print "DEBUG : ".
	 */
	protected static void debug( Throwable t, Object... aObject ){

		
		String result = "";
		
		if( aObject == null || aObject.length <= 0 ) {
			
		
		} else if( aObject.length == 1 ) {
			
			result = String.valueOf( aObject[ 0 ] );
			
		} else {
			
			StringBuilder sb = new StringBuilder();
			
			// only String parts are joined
			for( Object object : aObject) {
		
				if( object instanceof String ) {
				  
					sb.append( object );
				}
				
			}
			
			result = sb.toString();
		}
		
		
		if( t != null ) 
			System.out.println( "DEBUG-ERROR : " + result );	
		else
			System.out.println( "DEBUG : " + result );
		
	}
	
	
	

    private static void writeToFile( String filePath, String forLogging, String message )
    {
		try 
		{
			String prevFile = "";
			
		    File file = new File(filePath);
		      
	        if (!file.exists()) {
	            file.createNewFile();
	        }
		      
			FileOutputStream fop = new FileOutputStream(file,true);
			PrintStream ps = new PrintStream(fop);
			
			ps.println(message);
			ps.close();
			fop.close();
			
			// Past the limit the file becomes filePath.prev, replacing any older copy, and
			// filePath is then left empty.
			if (file.length() > getMaxLogSize())
			{
				
				prevFile = filePath + ".prev";
				
				File oldFile = new File (prevFile);
				if (oldFile.exists())
				{
					oldFile.delete();
				}
				
				if (!file.renameTo(oldFile))
				{
					System.out.println("ERROR in renaming log file to prev file");
				}
				
				FileOutputStream fos = new FileOutputStream (file);
				fos.close();
				
				
				
			}
		} 
		catch (Exception e) 
		{
			// Any failure prints the message to standard output instead.
			if (forLogging.equals("Debug"))
				System.out.println(message);
			else
				System.out.println(message);
		}
    }
	
	private static long getMaxLogSize()
	{
		long log_size = 0;
		
		if (log_size == 0)
		{
			log_size = 10485760; //10 MB
		}
		
		return log_size;
	}
	
	
	

    
    
}
