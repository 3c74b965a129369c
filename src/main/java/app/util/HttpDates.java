package app.util;

import app.text.StringHelper;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Contains some converters for dates into a more friendly format
 * for the HTTP protocol.
 */
public class HttpDates {
	
	/** The months */
	public static final String[] MONTHS = {
			"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
			"Oct", "Nov", "Dec"
	};
	
	/** The days of the week */
	public static final String[] DAYS = {
			"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"
	};
	
	/**
	 * Formats the date to a date that can be used in HTTP
	 *
	 * @param date the date to format
	 * @return the string representing the date that is usable by HTTP
	 */
	public static String formatHttpDate( final Date date ) {
		final Calendar c = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
		c.setTime( date );
		// DAY_OF_WEEK is 1-based starting on Sunday, hence the minus one to index DAYS.
		final String dayOfWeek = DAYS[ c.get( Calendar.DAY_OF_WEEK ) - 1 ];
		// MONTH is 0-based, so it indexes MONTHS directly.
		final String month = MONTHS[ c.get( Calendar.MONTH ) ];
		final String year = Integer.toString( c.get( Calendar.YEAR ) );
		String dayOfMonth = Integer.toString(
				c.get( Calendar.DAY_OF_MONTH ) );
		String hours = Integer.toString( c.get( Calendar.HOUR_OF_DAY ) );
		String minutes = Integer.toString( c.get( Calendar.MINUTE ) );
		String seconds = Integer.toString( c.get( Calendar.SECOND ) );
		// Milliseconds are padded to three digits below, for example 7 becomes "007" and 45
		// becomes "045".
		String millis = Integer.toString( c.get( Calendar.MILLISECOND ) );
		
		if( dayOfMonth.length() == 1 )
			dayOfMonth = StringHelper.concat( "0", dayOfMonth );
		
		if( hours.length() == 1 )
			hours = StringHelper.concat( "0", hours );
		
		if( minutes.length() == 1 )
			minutes = StringHelper.concat( "0", minutes );
		
		if( seconds.length() == 1 )
			seconds = StringHelper.concat( "0", seconds );
		
		if( millis.length() == 1 )
			millis = StringHelper.newBuilder( "00" ).append( millis ).toString();
		else if( millis.length() == 2 )
			millis = StringHelper.newBuilder( "0" ).append( millis ).toString();
		
		// The output looks like "09:05:03.007 Mon 04 Mar" followed by the year, in GMT.
		return hours + ":" + minutes + ":" + seconds + "." + millis + " "
				+ dayOfWeek + " " + dayOfMonth + " " + month + " " + year;
	}
	
	/**
	 * Parses a date from HTTP to a comprehensable date
	 *
	 * @param d the date to parse
	 * @param trim the offset handed to the tokenizer
	 * @return the date that is represented, or null if the month is unknown
	 */
	public static Date parseHttpDate( String d, int trim ) {
		final Calendar c = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
		final char[] off = new char[] { ' ', ',', ':' };
		final DateTokenizer t = new DateTokenizer( d, trim );
		// The first token is read and ignored; it is taken to be the day of the week.
		t.nextToken();
		final int dayOfMonth = t.nextInt();
		final String month = t.nextToken();
		int j;
		// The month name is matched case-insensitively against the three-letter names. The index j
		// becomes the 0-based Calendar month.
		for( j = 0; j < 12; j++ )
			if( month.equalsIgnoreCase( MONTHS[ j ] ) )
				break;
		// An unrecognised month returns null instead of throwing.
		if( j == 12 )
			return null;
		final int year = t.nextInt();
		// The time fields end at a space, comma or colon. Non-numeric text makes parseInt throw
		// NumberFormatException.
		final int hours = Integer.parseInt( t.nextTokenUntil( off ) );
		final int minutes = Integer.parseInt( t.nextTokenUntil( off ) );
		final int seconds = Integer.parseInt( t.nextTokenUntil( off ) );
		// The fields are read as GMT; milliseconds are zero, so equal headers give equal dates.
		c.set( Calendar.MILLISECOND, 0 );
		c.set( Calendar.YEAR, year );
		c.set( Calendar.MONTH, j );
		c.set( Calendar.DAY_OF_MONTH, dayOfMonth );
		c.set( Calendar.HOUR_OF_DAY, hours );
		c.set( Calendar.MINUTE, minutes );
		c.set( Calendar.SECOND, seconds );
		return c.getTime();
	}
}
