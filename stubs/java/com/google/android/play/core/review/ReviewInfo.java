// Stand-in for Play Core's ReviewInfo (com.google.android.play.core.review).
package com.google.android.play.core.review;

public class ReviewInfo {
}
