/*
 * Reads the stored playback speed from PersonPre, converts it with NumSetUtils.speedChange and
 * hands the result to the StarrySky player through onDerailleur. savePersonSpeed writes the
 * setting back, and toSpeedValue snaps a raw value onto a step of 25.
 */
package com.calmenia.biblevip.voice;

import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;

public class StarrSkyTools {

    public static void applyPersonSpeed(){
        final float speed = NumSetUtils.speedChange(getPersonSpeed());
        StarrySky.with().onDerailleur(false, speed);
    }

    public static int getPersonSpeed() {
        return PersonPre.getPersonSpeed();
    }
    public static void savePersonSpeed(final int speed) {
        PersonPre.savePersonSpeed(speed);
    }

    /**
     * Rounds to the nearest multiple of 25 from 0 to 275; for example, 140 falls in 138..162 and
     * returns 150, and 12 returns 0 while 13 returns 25.
     */
    public static int toSpeedValue(final int speed) {
        if(speed >=0 && speed <13){
            return 0;
        }else if(speed >=13 && speed <38){
            return 25;
        }else if(speed >=38 && speed <63){
            return 50;
        }else if(speed >=63 && speed <88){
            return 75;
        }else if(speed >=68 && speed <113){
            return 100;
        }else if(speed >=113 && speed <138){
            return 125;
        }else if(speed >=138 && speed <163){
            return 150;
        }else if(speed >=163 && speed <188){
            return 175;
        }else if(speed >=188 && speed <213){
            return 200;
        }else if(speed >=213 && speed <238){
            return 225;
        }else if(speed >=238 && speed <263){
            return 250;
        }else if(speed >=263 && speed <=275){
            return 275;
        }else{
          // Negative values and values above 275 fall back to 0.
          return 0;
        }
    }

}
