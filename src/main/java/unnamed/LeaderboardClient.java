/*
 * Talks to an HTTP leaderboard service whose addresses come from application properties: loadMidn
 * fetches an id kept in the static midn, submitScore sends a name and score with it, and
 * fetchScores downloads the board into entries. Results reach the screen through the static
 * statusMessage, which HighScoreScreen.drawList reads: "YES" after a parsed board, otherwise text
 * shown to the player. Every request stores its connection and stream in shared fields and
 * releases them with closeConnection in a finally block, so two requests running at once would
 * overwrite each other's fields.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import main.GameMIDlet;

public class LeaderboardClient {

	GameCore game;
	String action = null;

	/**
	 * Raw "name,score" pieces from parseScores, room for 10; null when the last response was
	 * empty.
	 */
	public String[] scores = null;
	public String[] names = null;
	public static String statusMessage = "";
	InputStream responseStream = null;
	HttpConnection connection = null;
	String lastError;
	String resultCode = null;
	/**
	 * Preallocated by the constructor so fetchScores can assign fields without null checks;
	 * entryCount, set by parseScores, limits how many rows drawList shows.
	 */
	public HighScoreEntry entries[];
	public int entryCount;
	public static String midn;
	public static String supportNumber = "910000000000";	
	public int attempts=0;
	public HttpConnection lastConnection = null;
	public static boolean online = true;

	public LeaderboardClient(GameCore game)
	{
		this.game = game;
		if (GameCore.screenHeight > 290)
			HighScoreScreen.maxEntries = 10;
		else
			HighScoreScreen.maxEntries = 5;
		entries = new HighScoreEntry[HighScoreScreen.maxEntries];
		for (byte b = 0; b < HighScoreScreen.maxEntries; b++)
		{
			entries[b] = new HighScoreEntry();
		}

	}
	/**
	 * Query order is ac, midn, gameid, name, score; only the name is percent-encoded, and midn and
	 * the score go in as given.
	 */
	public void submitScore(String nickName, String tmpScore)
	{
		System.out.println("nickName :- " + nickName);
		System.out.println("tmpScore :- " + tmpScore);
		action = "SubmitScore";
		String gameId = GameMIDlet.midlet.getAppProperty("gameid");
		String lb_url = GameMIDlet.midlet.getAppProperty("LEADERBOARD_URL");
		
		String leaderboard_url = lb_url +
				"?ac=" + action +
				"&midn=" + midn +
				"&gameid=" + gameId +
				"&name=" + urlEncode(nickName) +
				"&score=" + tmpScore;


		try
		{
			if (!leaderboard_url.startsWith("http://") && !leaderboard_url.startsWith("https://"))
			{
				leaderboard_url = "http://" + leaderboard_url;
			}
            connection = (HttpConnection)Connector.open(leaderboard_url, Connector.READ_WRITE);
        }
		catch (Exception e)
		{
			// If the connection cannot be opened, statusMessage keeps its previous value.
			lastError = e.getMessage();
			System.out.println(e);
			e.printStackTrace();
			return;
		}

		try
		{
			// Reads at most 128 bytes; a reply containing "NO" anywhere gives the not-among
			// message, any other reply the top message, and a non-200 status the failure text.
			if (connection.getResponseCode() == HttpConnection.HTTP_OK)
			{
				responseStream = connection.openInputStream();
				byte buf[] = new byte[128];
				int count = 0;
				while (count < buf.length)
				{
					int read = responseStream.read(buf, count, buf.length - count);
					if (read < 0)
						break;
					count += read;
				}

				responseStream.close();
				String response = new String(buf, 0, count);
				if (response.indexOf("NO") == -1)
					statusMessage = "You are among the top 10 Scoreres.";
				else
					statusMessage = "You are not among the top 10 Scoreres.";
                
			}
			else
			{
				lastError = "Response Not ok";
				statusMessage = "Connection failed, Please try again later.";
			}
			connection.close();
		}
		catch (IOException e)
		{
			statusMessage = "Connection failed. Please try again later.";
		}
		finally
		{
			closeConnection();
		}
	}
	/**
	 * Reads the body one byte at a time into a fixed 128-byte buffer; a longer body overruns it
	 * and is caught below as "Connection Error.".
	 */
	public void loadMidn()
	{
		String midnUrl = GameMIDlet.midlet.getAppProperty("MIDN_URL");

        
        try
        {
        	if (!midnUrl.startsWith("http://") && !midnUrl.startsWith("https://"))
        	{
        		midnUrl = "http://" + midnUrl;
        	}

            connection = (HttpConnection)Connector.open(midnUrl, Connector.READ_WRITE);
            lastError="conn created";
        }
        catch (Exception e)
        {
			statusMessage = "Connection Error.";
			return;
        }
		
		try
		{
			connection.getResponseCode();
			responseStream = connection.openInputStream();
			int pos = 0;
			byte[] temp = new byte[128];
			int b = responseStream.read();
			temp[0] = (byte)b;
			while (b != -1)
			{
				temp[pos++] = (byte)b;
				b = responseStream.read();
				lastError+=b; 
			}
			responseStream.close();
			String response = new String(temp, 0, pos);
			if(!response.equals("") && response.length() >0){
			// midn first gets the whole reply and is then replaced by the text after the first
			// space, trimmed. Example: "OK 12345" gives "12345"; with no space indexOf returns -1,
			// so the whole reply is kept.
			LeaderboardClient.midn = response;
			// the id follows the first space of the response
			midn = response.substring(response.indexOf(' ') + 1, response.length()).trim();			
			}
			else
			{
				midn = "";
			}
		}
		catch (IOException e)
		{
			statusMessage = "Connection Error.";
		}
		catch (Exception e)
		{
			statusMessage = "Connection Error.";
		}
		finally
		{
			closeConnection();
		}

	}

	/**
	 * Builds a ScoreBoard query, reads the whole body into a buffer that doubles when full (256,
	 * 512, ...) and passes it to parseScores, whose result becomes statusMessage and resultCode.
	 */
	public void fetchScores()
	{
		action = "ScoreBoard";

		lastError = "getting midn n gameid";
		String mIdn = GameMIDlet.midlet.getAppProperty("MIDN-URL");
		String gameId = GameMIDlet.midlet.getAppProperty("gameid");
		lastError = "midn n gameid set";
		String lb_url = GameMIDlet.midlet.getAppProperty("LEADERBOARD_URL");
		
		String leaderboard_url = lb_url +
				"?ac=" + action +
				"&midn=" + midn +
				"&gameid=" + gameId;
		try
		{
			if (!leaderboard_url.startsWith("http://") && !leaderboard_url.startsWith("https://"))
			{
				leaderboard_url = "http://" + leaderboard_url;
			}
			connection = (HttpConnection)Connector.open(leaderboard_url, Connector.READ_WRITE);
			lastError="conn created";
		}
		catch (Exception e)
		{
			statusMessage = "Connection Error.";
			return;
		}
		
        try
        {
        	connection.getResponseCode();
			responseStream = connection.openInputStream();
			int pos = 0;
			byte[] temp = new byte[256];
			int b = responseStream.read();
			temp[0] = (byte)b;
			while (b != -1)
			{   
				if (pos == temp.length)
				{
					byte[] grown = new byte[pos * 2];
					System.arraycopy(temp, 0, grown, 0, pos);
					temp = grown;
				}
				temp[pos++] = (byte)b;
				b = responseStream.read();
				lastError+=b; 
			}
			responseStream.close();
			String result = new String(temp, 0, pos);
			
			statusMessage = "";
			
			try
			{
				statusMessage = parseScores(result);
			}
			catch (Exception e)
			{
				statusMessage = "Connection Error.";
			}
			finally
			{
				this.resultCode = statusMessage;
			}
		}
		catch (IOException e)
		{
			statusMessage = "Connection Error.";
        }
        catch (Exception e)
        {
			statusMessage = "Connection Error.";
		}
        finally
        {
			closeConnection();
		}
        if(scores == null)
        {
        	return;
        }
        if(resultCode.equals("YES"))
    	{
    		// Copies at most maxEntries pieces. Example: "Ann, 1200" gives name "Ann" and score
    		// 1200; a null piece ends the copy, and a piece with no comma or a non-numeric score
    		// sets "Connection Error.".
    		int len=scores.length;
    		if(len>=HighScoreScreen.maxEntries)
    			len=HighScoreScreen.maxEntries;
        	try
        	{
        	for ( int i = 0; i < len; i++)
			{
				// each entry is "name,score"
				String a=scores[i];
				if(a==null)
					return;
				entries[i].name = a.substring(0, a.indexOf(",")).trim();
				a=a.substring( a.indexOf(",")+1, a.length());
				entries[i].score = Integer.parseInt(a.trim());
			}
        	}
        	catch (RuntimeException e)
        	{
        		statusMessage = "Connection Error.";
        	}
        }
	}
	// splits the '#'-separated response into score entries
	public String parseScores(String originalString )
	{
		// Text before the first '#' is skipped and each piece between two later '#' characters
		// becomes one entry. Example: "#Ann,500#Bo,300#" gives "Ann,500" and "Bo,300" with
		// entryCount 2. Any non-empty reply returns "YES", even one with no '#' and so no entries;
		// an empty reply returns "NO".
		String out="NO";
		String token=null;
    	int initIndex=0;
    	int end=0;
    	int i=0;
    	resultCode=null;
    	scores = null;
    	token=originalString;
    	initIndex=token.indexOf("#")+1;
		int len=token.length();
		entryCount = 0;
    	if(len>0)
    	{
    		try
    		{
    			scores = new String[10];
    			
    			for(i=0;(i!=len); i++)
    			{
	    			if(token.indexOf('#',initIndex)!=-1)
	    			{
	    			end=token.indexOf('#',initIndex);
					scores[i]=token.substring(initIndex, end).trim();
					token+=scores[i];
					initIndex=end+1;
					entryCount++;
	    			}
	    			else
	    			{
	    				break;
	    			}
    			}
    			out="YES";
    		}
    		catch (Exception e)
    		{
    			scores[i]=token.substring(initIndex).trim();
    			out="YES";
			}

    	}
		return out;
	}

	// percent-encodes a value for use in a query string
	private static String urlEncode(String value)
	{
		if (value == null)
			return "null";
		// Works on the bytes of the platform default encoding; letters, digits, '-', '_' and '.'
		// pass through and every other byte becomes %XX in uppercase hex, so "A B" becomes
		// "A%20B".
		byte[] bytes = value.getBytes();
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			// Masking maps negative bytes to 0..255, keeping both hex indexes inside the
			// 16-character table.
			int c = bytes[i] & 0xFF;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.')
				out.append((char) c);
			else
				out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 0x0F));
		}
		return out.toString();
	}

	// closes the response stream and the connection of a request
	private void closeConnection()
	{
		// Both fields are set to null after closing, so a second call does nothing; a stream close
		// error is kept in lastError, while a connection close error is ignored.
		try {
			if (responseStream != null) {
				responseStream.close();
				responseStream = null;
			}
		}
		catch (IOException e) {
			lastError = e.getMessage();
		}
		if (connection != null) {
			try {
				connection.close();
				connection = null;
			}
			catch (IOException e) {
			}
		}
	}
}
