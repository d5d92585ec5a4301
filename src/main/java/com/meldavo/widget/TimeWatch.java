/*
 * Measures wall-clock time with System.currentTimeMillis and prints it to standard output. start()
 * is the only way to create one, and timing begins at once; reset() restarts it and returns the
 * same object for chaining.
 */
package com.meldavo.widget;

import java.util.concurrent.TimeUnit;

public class TimeWatch {

    long starts;

    private TimeWatch(){
        reset();
    }

    public static TimeWatch start(){
        return new TimeWatch();
    }

    public  TimeWatch reset(){
        starts = System.currentTimeMillis();
        return this;
    }
    public long elapsedTimeInMillis(){
        long ends = System.currentTimeMillis();
        return (ends-starts);
    }
    public  long elapsedTime(TimeUnit unit){
        // TimeUnit.convert truncates toward zero, and finer units only multiply the millisecond
        // count: 1500 ms gives 0 minutes, 1 second and 1,500,000 microseconds.
        return unit.convert(elapsedTimeInMillis(),TimeUnit.MILLISECONDS);
    }
    public  void printTime(String message){
        // Each reading queries the clock again, so the printed values may differ slightly.
        long passedTimeInMin = elapsedTime(TimeUnit.MINUTES);
        long passedTimeInSeconds = elapsedTime(TimeUnit.SECONDS);
        long passedTimeInMs = elapsedTimeInMillis();
        long passedTimeInMicro=elapsedTime(TimeUnit.MICROSECONDS);
        long passedTimeInNano=elapsedTime(TimeUnit.NANOSECONDS);

        System.out.println("\n\n Estimated Time in MIN: " + passedTimeInMin);
        System.out.println("\n\n Estimated Time in SEC: " + passedTimeInSeconds);
        System.out.println("\n\n Estimated Time in MS : " + passedTimeInMs);
        System.out.println("\n\n Estimated Time in MICRO: " + passedTimeInMicro);
        System.out.println("\n\n Estimated Time in NANO: " + passedTimeInNano);

        System.out.println("\n\n "+message);

    }
    public  void printMillis(String message){
        long passedTimeInMs = elapsedTimeInMillis();
        System.out.println("\n\n Estimated Time in MS : " + passedTimeInMs);
        System.out.println("\n\n "+message);

    }
}
