/*
 * Appends timestamped entries to DatabaseQuerries.txt in the Utils working folder, starting the
 * file over once it passes the size cap. writeToFile is static and needs no instance; newInstance
 * keeps one lazily created singleton.
 */
package gr.mivilin.databasecommunication;

import android.os.Environment;

import gr.mivilin.extras.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommunicationWithWSReporter {
	
	private static String FILENAME = "DatabaseQuerries.txt";
	
	private static CommunicationWithWSReporter sInstance;
	
	/**
	 * 20*1024 = 20480 bytes. The size is checked before writing, so a file just under the cap can
	 * grow past it by one entry; the next call then truncates it.
	 */
	private static long maxFileSizeInBytes = 20*1024;
	
	public CommunicationWithWSReporter( int appLogLevel )
	{
	}
	
	public static CommunicationWithWSReporter newInstance( int appLogLevel )
	{
		if( sInstance==null )
		{
			sInstance=new CommunicationWithWSReporter( appLogLevel );
		}
		return sInstance;
	}
		
	public static void writeToFile( String message ) 
	{
		try {
			File srcFile = new File(Utils.getWorkingFolderAbsolutePath(), FILENAME);
			FileOutputStream fos;
			
			// start over once the file grows beyond the size limit
			if(srcFile.exists() && srcFile.length()>maxFileSizeInBytes ) 
			{
				fos = new FileOutputStream(srcFile,false);
			} 
			else 
			{
				fos = new FileOutputStream(srcFile,true);
			}
	
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Each entry is "- yyyy-MM-dd HH:mm:ss: " followed by the message and a dashed
				// separator line; getBytes uses the platform default charset.
				fos.write( ("- "+ sdf.format(new Date()) +": ").getBytes() );
				fos.write( (message + "\n ----------------------------------------------").getBytes() );
	
				fos.flush();
			} finally {
				fos.close();
			}
		}
		catch (IOException e)
		{
			// On any I/O error the message is not written; the thread only pauses 100 ms before
			// returning.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

	}


	private static String getExternalMemoryAbsolutePath(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
        		Environment.getExternalStorageDirectory().getAbsolutePath() : null;
    }
}
