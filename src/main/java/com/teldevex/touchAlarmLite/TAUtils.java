package com.teldevex.touchAlarmLite;

public class TAUtils 
{
	/*
	 * Takes a Boolean array of the 7 days and encodes it as a decimal number:
	 * a leading 1 followed by one digit (1 = set, 0 = not set) per day
	 */
    public static int encodeDaysOfWeek( boolean[] daysOfWeek )
    {
        // The leading 1 keeps a cleared index 0 from vanishing as a leading zero. With only index
        // 6 set, the result is 10000001.
        int encodedDays = 1;
        for( int i = 0; i < 7; i++ )
        {
            encodedDays *= 10;

            if( daysOfWeek[i] == true )
                encodedDays++;
        }
        return encodedDays;
    }

    /*
	 * Constructs a Boolean array for the days of the week from the encoded number.
     * Digits are read from right to left: the last digit sets index 6,
     * the one before it index 5 and so on until index 0
	 */
    public static boolean[] decodeDaysOfWeek( int encodedDays )
    {
        boolean[] daysOfWeek = new boolean[7];
        int index = 6;

        // The leading 1 is left unread, and any digit other than 1 decodes as false.
        while (index >= 0 )
        {
            int current_day = encodedDays % 10;

            if( current_day == 1 )
                daysOfWeek[index] = true;
            else
                daysOfWeek[index] = false;

            encodedDays /= 10;
            index--;
        }

        return daysOfWeek;
    }
}
