/*
 * Sends HTTP GET requests built from GameMIDlet properties to submit a score, fetch an id string
 * into the static midn, and fetch a score table. submitScore and fetchScoreBoard append midn to
 * their query as text, so fetchMidn has to run first or the word null is sent. All three methods
 * share the connection and responseStream fields, released in finally blocks or by
 * closeConnection. Outcomes are reported through the static statusMessage. fetchScoreBoard hands
 * the '#'-delimited reply to parseScores, which fills scoreLines, then copies those lines into the
 * preallocated scores records.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import main.GameMIDlet;

public class LeaderboardClient
{
	GameState game;	
	/**
	 * Static, so the text describing the last request's outcome is shared by every instance.
	 */
	public static String statusMessage = "";	 
	/**
	 * Count of '#'-delimited segments found by the last parseScores call; it is reset to 0 on each
	 * call.
	 */
	public int topCount;
		
 /**
  * Null until fetchMidn runs, then the reply text after its first space, or "" for an empty reply.
  */
 public static  String midn = null;
    String action = null;	
    public static  String contactNumber = "910000000000";
    
	 /**
	  * Diagnostic text; the byte-reading loops also append every byte value they read to it.
	  */
	 String lastError ;
	 
	 /**
	  * Set by parseScores to a 10-slot array whose unused slots stay null; it is null when the
	  * reply text was empty.
	  */
	 public String[] scoreLines = null;
	
	 public String[] extraLines = null;
	
	 InputStream responseStream = null;
	 PlayerSource connection = null;

	 /**
	  * Mirrors what parseScores returned, or "Connection Error." if it threw; fetchScoreBoard
	  * copies scores only when this is "YES".
	  */
	 String result = null;
	 
	/**
	 * One record per EntryScreen.maxEntries slot, overwritten in place by fetchScoreBoard rather
	 * than reallocated.
	 */
	public DataRecord scores[]; 
	
    
	public LeaderboardClient( GameState owner )
	{
		game = owner;
		
		// Filled up front so fetchScoreBoard can assign name and score without null checks.
		scores = new DataRecord[ EntryScreen.maxEntries ];
		for( byte i = 0; i < EntryScreen.maxEntries; i ++ )
			scores[ i ] = new DataRecord();
	
	}
	
	/**
	 * Reads at most 128 bytes of a 200 reply and sets statusMessage from whether that text
	 * contains "NO". Any other status code or an IOException sets a failure message instead.
	 */
	public void submitScore( String name, String score )
	{
		action = "SubmitScore";
		// Local copy of the static field; it holds the same value.
		String midn = LeaderboardClient.midn ;
		String gameid = GameMIDlet.instance.getProperty("gameid");
		String leaderboardurl = GameMIDlet.instance.getProperty("LeaderBoardURL");

		// Only the name is passed through Uri.encode; the score string is inserted as given.
		String s = leaderboardurl+"?ac="+action+"&midn="+midn+"&gameid="+gameid+"&name="+Uri.encode(name)+"&score="+score;
		
		try
		{

			s = s.startsWith( "http://" ) == true ||
			     s.startsWith( "https://" ) == true ? s : "http://" +s;
					 
					
			// If opening fails, the message goes to lastError and the method returns with
			// statusMessage unchanged.
			connection = ( PlayerSource  ) Connector.openConnection( s, 3 );
			System.out.println( "httpConnect done " + connection );
						
		}
		catch( Exception e )
		{
			lastError = e.getMessage();
			System.out.println( e );
			e.printStackTrace();
			return;
		}
		try
		{

			System.out.println( "conn.getResponseCode() " + connection.getResponseMessage() );

			if( connection.getResponseCode() == 200 )
			{			
				// Get the response stream
				responseStream = connection.openStream();

				// Download the data from the service.
				byte data[] = new byte[ 128 ];
				int readCount = 0;

				// Stops at end of stream (read returns -1) or once 128 bytes are held, so any
				// longer reply is cut to its first 128 bytes.
				while( readCount < data.length )
				{
					int count = responseStream.read( data ,
												readCount,
												data.length - readCount );
					if( count < 0 )
					{
						break;
					} 
					else
					{
						readCount += count;
					}
				}

				responseStream.close();
				String val = new String ( data , 0 , readCount );
				
				// A substring test: any reply containing NO counts as not ranked, while an empty
				// reply counts as ranked.
				if( val.indexOf("NO") == -1)//success status
				statusMessage = "You are among the top 10 Scoreres.";
				
				else 
				
				statusMessage = "You are not among the top 10 Scoreres." ;									
				
			}
			else
			{
				lastError = "Response Not ok";
				statusMessage = "Connection failed, Please try again later.";					

			}// end of else...

			connection.close();

		}// End of try...
		catch( IOException ioe )
		{
			// Only IOException is caught here; the finally block still closes the stream and
			// connection and nulls both fields.
			statusMessage = "Connection failed. Please try again later.";				
		}// End of catch....
		finally
		{
			try
			{
				if( responseStream != null )
				{
					responseStream.close();
					responseStream = null;
				}
			}
			catch( IOException ioe )
			{
				lastError = ioe.getMessage();
			}

			try
			{

				if( connection != null )
				{
					connection.close();
					connection = null;
				}
			}
			catch( Exception ioe ){}
		}
	}
	
	/**
	 * Reads the MidnURL reply byte by byte and keeps the trimmed text after its first space, e.g.
	 * "ID 12345 " gives "12345". With no space, indexOf returns -1, so the whole trimmed reply is
	 * kept.
	 */
	public void fetchMidn()
	{
		String leaderboardurl = GameMIDlet.instance.getProperty("MidnURL");		
		String s = leaderboardurl;
		
		try
		{
			s = s.startsWith( "http://" ) == true ||
			     s.startsWith( "https://" ) == true ? s : "http://" +s;

			
				connection = ( PlayerSource  ) Connector.openConnection( s, 3 );
				lastError = "conn created";
			
						
		}
		catch( Exception e )
		{
			statusMessage = "Connection Error.";
			return;
		}		
			
		
		try
		{
			connection.getResponseCode();
			responseStream = connection.openStream();
			byte data[] = new byte[ 128 ];
			int readCount = 0;
			byte ch = ( byte ) responseStream.read();
			// The first byte is stored here and again at the same index inside the loop. For reply
			// "AB": 'A' goes to data[0] and count becomes 1, 'B' goes to data[1] and count becomes
			// 2, then -1 ends the loop.
			data[ readCount ] = ch;
			while( ch != -1 )
			{
				data[ readCount ] = ch;
				ch = ( byte ) responseStream.read();
				lastError = lastError + ch;
				readCount++;
			}// end of while...
			
			responseStream.close();
			String val = new String ( data , 0 , readCount );
			if( !val.equals("") && val.length() > 0)
			{
			 midn = val;	
			 midn = val.substring(val.indexOf(' ') + 1 , val.length()).trim();
			}
			else
				midn = "";			

		}// End of try...
		catch( IOException ioe )
		{
			statusMessage = "Connection Error.";
		}// End of catch....
		 catch( Exception e )
		{
			statusMessage = "Connection Error.";
		}// End of catch....
		finally
		{
			closeConnection();
		}
	}
	
	
	/**
	 * Requests the ScoreBoard action with the current midn and gameid, and reads up to 256 bytes
	 * with the same byte loop as fetchMidn. It then parses the text, and on "YES" copies name and
	 * score pairs into scores.
	 */
	public void fetchScoreBoard()
	{
		action = "ScoreBoard";
		lastError = "getting midn n gameid";
		// The property value is discarded; the query uses the static midn set by fetchMidn.
		GameMIDlet.instance.getProperty("midn");
		String gameid = GameMIDlet.instance.getProperty("gameid");
		lastError = "midn n gameid set";
		String leaderboardurl = GameMIDlet.instance.getProperty("LeaderBoardURL");		
		
		String s = leaderboardurl+"?ac="+action+"&midn="+midn+"&gameid="+gameid;
		
		System.out.println("url..."+s);
		try
		{
			s = s.startsWith( "http://" ) == true ||
			     s.startsWith( "https://" ) == true ? s : "http://" +s;

		
				connection = ( PlayerSource ) Connector.openConnection( s, 3 );
				lastError = "conn created";
			
						
		}
		catch( Exception e )
		{
			statusMessage = "Connection Error.";
			return;
		}		
			
		
		try
		{

			// The status code is fetched but not checked, so any reply body is parsed.
			connection.getResponseCode();
			responseStream = connection.openStream();
			byte data[] = new byte[ 256 ];
			int readCount = 0;
			byte ch = ( byte ) responseStream.read();
			data[ readCount ] = ch;
			
			while( ch != -1 )
			{
				data[ readCount ] = ch;
				ch = ( byte ) responseStream.read();
				lastError = lastError + ch;
				readCount++;
			}// end of while...
			
			responseStream.close();
			// Create a String form the returned bytes.
			String val = new String ( data , 0 , readCount );

			statusMessage = "";
				
			try
			{
				statusMessage = parseScores( val );									
			}
			catch( Exception e )
			{
				statusMessage = "Connection Error.";					

			}// end of catch...
			finally
			{
				// The finally block makes result equal statusMessage even when parsing threw.
				result = statusMessage;
			}// end of finally...				

		}// End of try...
		catch( IOException ioe )
		{
			statusMessage = "Connection Error.";
		}// End of catch....
		 catch( Exception e )
		{
			statusMessage = "Connection Error.";
		}// End of catch....
		finally
		{
			closeConnection();
		}
			// The score lines are read only when parsing returned "YES"
					 
			if( scoreLines != null && result.equals( "YES" ) == true )
			{
				// Read each score out of 'scoreLines'
				int count = 
				
				  scoreLines.length >= EntryScreen.maxEntries ? EntryScreen.maxEntries : scoreLines.length;
				
				// count is the smaller of scoreLines.length and EntryScreen.maxEntries.
				for( int i = 0; i < count; ++ i )
				{
					// Line "Ann, 120" gives the trimmed name "Ann", then the score is parsed from
					// the text after name length + 1 characters, i.e. " 120" trimmed to 120.
					String line = scoreLines[i];
					// Unused slots in scoreLines are null, so copying stops at the first one and
					// later records keep their earlier values.
					if(line == null)
					return;
					// Lines are in the form 'name,score'
				scores[i].name = line.substring( 0, line.indexOf(",") ).trim();
					// Read score data
				scores[i].score = Integer.parseInt(line.substring( scores[i].name.length() + 1, line.length() ).trim() );
				}// end of for...
			}// end of if...		
	}// end of fetchScoreBoard method...	
	
	
	/**
	 * Closes the stream, recording any IOException in lastError, then closes the connection. Both
	 * fields are set to null, so a second call skips both closes.
	 */
	private void closeConnection()
	{
		try
		{
			if( responseStream != null )
				responseStream.close();
		}
		catch( IOException ioe )
		{
			lastError = ioe.getMessage();
		}
		responseStream = null;
		if( connection != null )
			connection.close();
		connection = null;
	}
	
	/**
	 * Each run of text between consecutive '#' marks becomes a trimmed entry. For
	 * "x#Ann,120#Bob,90#": start is 2, the next '#' is at 9 giving "Ann,120", start moves to 10,
	 * then "Bob,90" ends at 16, no '#' follows 17, so it returns "YES" with topCount 2. Non-empty
	 * text with no '#' also returns "YES" with every slot null; only empty text returns "NO".
	 */
	public String parseScores( String rawPageText )
	{
	result = null;
	scoreLines = null;		
	
	// Split the string into lines
	// The data is between two # signs 
	
	int start = rawPageText.indexOf( "#" ) + 1;	
	int len = rawPageText.length() ;
	topCount = 0;
	
	if( len > 0 ) 
	{
     	scoreLines = new String[10];
             int lineCount = 0;
		try
		{
                while( lineCount < len )
                {
					if( rawPageText.indexOf( '#' , start ) == -1 )
						return "YES";
		
				int end = rawPageText.indexOf( '#' , start );

				scoreLines[lineCount] = rawPageText.substring( start , end ).trim();
					
				// Appended entries never contain '#', so the next search from start finds the same
				// marks as before.
				rawPageText =  rawPageText + scoreLines[lineCount];
				start = end+1;
				topCount ++;
				lineCount++;
			}
			return "YES";
				
			}
			catch( Exception e )
			{					
			}
			
			// Store the remaining text after the last '#'
			scoreLines[lineCount] = rawPageText.substring( start ).trim();
			return "YES";
	}// end of if... 
		
	return "NO";
	}
	
}// end of class...
