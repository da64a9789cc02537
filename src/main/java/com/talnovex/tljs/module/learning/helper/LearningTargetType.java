package com.talnovex.tljs.module.learning.helper;

/**
 * Lists twenty target codes, which are used as named constants.
 */
public enum LearningTargetType {
    K,B,Y,YH,C4,C4H,C6,C6H,Z4,Z4H,Z8,Z8H,T,TH,I,IH,G,GH,S,SH
}
