/*
 * Tests a stage string against the EBBINGHAUS_REVIEW stage's name; stage must not be null.
 */
package com.talnovex.tljs.database.helpers;

import com.talnovex.tljs.module.learning.helper.LearningProgressStageType;

public class PlanModificationHelper {
    public static void resetTodayTask(String stage){
        if(stage.equals(LearningProgressStageType.EBBINGHAUS_REVIEW.toString())){

        }
    }
}
