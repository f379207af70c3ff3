/*
 * Groups saved gestures by stroke count and recognizes new ones only against gestures with the
 * same count. A GestureLibrary holds the persisted entries. Each constructor loads it and copies
 * the first gesture of each entry into the in-memory store for its stroke count. addGesture and
 * removeGesture update both the library and the stores so they stay in step until save writes the
 * library back. recognize returns the platform score from the matching store, while
 * recognizeDetailed scores candidates stroke by stroke, drops weak ones and weights the rest by
 * the whole-gesture score.
 */
package com.galdevik.sign;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureStore;
import android.gesture.GestureStroke;
import android.gesture.Prediction;

import com.galdevik.sign.data.GesturePredictionData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Keeps gestures in one store per stroke count, so a gesture is only
 * compared with gestures that have the same number of strokes.
 */

public class MultistrokeGestureStore {
	
	/**
	 * mStores[i] holds the gestures with i + 1 strokes, so only 1 to MAX_STROKES strokes are
	 * accepted; a gesture with 0 or more strokes than that throws ArrayIndexOutOfBoundsException.
	 */
	private GestureStore[] mStores;
	/**
	 * Only this library is written by save; the per-count stores are rebuilt from it each time the
	 * object is constructed.
	 */
	private GestureLibrary mLibrary;
	public static final int MAX_STROKES = 8;
	/**
	 * Orders predictions from highest score to lowest, so recognizeDetailed returns its best match
	 * first.
	 */
	private final Comparator<GesturePredictionData> mComparator = new Comparator<GesturePredictionData>() 
    {
    	@Override
		public int compare(GesturePredictionData x, GesturePredictionData y)
    	{
            return x.score > y.score? -1 :
                   x.score < y.score ?  1 : 0;
    	}
    };
	
	
	/**
	 * Reads the library from the app's private file; a stored gesture with more than MAX_STROKES
	 * strokes throws here when it is sorted into mStores.
	 */
	public MultistrokeGestureStore(Context context) {
		mLibrary = GestureLibraries.fromPrivateFile(context, "gesturestore");
		mLibrary.setSequenceType(GestureStore.SEQUENCE_INVARIANT);
		mLibrary.load();
		mStores = new GestureStore[MAX_STROKES];
		for(int i=0; i< MAX_STROKES; i++) {
			mStores[i] = new GestureStore();
			mStores[i].setSequenceType(GestureStore.SEQUENCE_INVARIANT);
		}
		for(String name : mLibrary.getGestureEntries()) {
			// Only the first gesture under each name goes into a per-count store.
			Gesture g = mLibrary.getGestures(name).get(0);
			mStores[g.getStrokesCount() - 1].addGesture(name, g);
		}
	}
	
	/**
	 * Same setup as the Context constructor, but reading from the given file.
	 */
	public MultistrokeGestureStore(File file) {
		mLibrary = GestureLibraries.fromFile(file);
		mLibrary.setSequenceType(GestureStore.SEQUENCE_INVARIANT);
		mLibrary.load();
		mStores = new GestureStore[MAX_STROKES];
		for(int i=0; i< MAX_STROKES; i++) {
			mStores[i] = new GestureStore();
			mStores[i].setSequenceType(GestureStore.SEQUENCE_INVARIANT);
		}
		for(String name : mLibrary.getGestureEntries()) {
			Gesture g = mLibrary.getGestures(name).get(0);
			mStores[g.getStrokesCount() - 1].addGesture(name, g);
		}
	}
	
	public void addGesture(String name, Gesture gesture) {
		mLibrary.addGesture(name, gesture);
		// Library first, then the matching store; both must get the gesture for recognition and
		// saving to agree.
		mStores[gesture.getStrokesCount() - 1].addGesture(name, gesture);
	}
	
	public GestureLibrary getGestureLibrary() {
		return mLibrary;
	}
	
	/**
	 * Builds a map from each name to its first gesture, leaving out names whose list is null or
	 * empty.
	 */
	public Hashtable<String, Gesture> getGesturesTable() {
		Hashtable<String, Gesture> table = new Hashtable<String, Gesture>();
		Set<String> gestureNames = mLibrary.getGestureEntries();
		for(String name : gestureNames) {
			ArrayList<Gesture> entry = mLibrary.getGestures(name);
			if(entry != null && entry.size() > 0) {
				table.put(name, entry.get(0));
			}
		}
		return table;
	}
	
	/**
	 * Scores only against gestures with the same stroke count, so a 2-stroke input never matches a
	 * 3-stroke entry.
	 */
	public ArrayList<Prediction> recognize(Gesture gesture) {
		int nStrokes = gesture.getStrokesCount();
		return mStores[nStrokes - 1].recognize(gesture);
	}
	
	
	/**
	 * A per-stroke score must exceed this value or the candidate is dropped for the rest of the
	 * match.
	 */
	private static final double STROKE_RECOGNITION_THRESHOLD = 1.2;
	/**
	 * Example with 2 strokes: candidate A scores 3.0 on stroke 1 and 2.0 on stroke 2, giving 3.0/2
	 * + 2.0/2 = 2.5; if the whole gesture then scores 4.0, A's result is 2.5 * 4.0 = 10.0. A
	 * candidate scoring 1.0 on either stroke is removed from both the candidate list and the map.
	 */
	public ArrayList<GesturePredictionData> recognizeDetailed(Gesture gesture) {
		int nStrokes = gesture.getStrokesCount();
		GestureStore store = mStores[nStrokes-1];
		Set<String> names = store.getGestureEntries();
		Iterator<String> it = names.iterator();
		// The names are copied into a list so that candidates can be removed as they fail.
		ArrayList<String> remainingNames = new ArrayList<String>();
		while(it.hasNext()) {
			remainingNames.add(it.next());
		}
		final HashMap<String, Double> map = new HashMap<String, Double>();
		// Compare stroke by stroke; candidates whose stroke scores too low are dropped
		for(int i=0; i<nStrokes; i++) {

			// A fresh store is built for each stroke and holds only the i-th stroke of each
			// surviving candidate; it is orientation and sequence sensitive, so the rotation and
			// drawing order of that single stroke affect its score.
			GestureStore strokeStore = new GestureStore();
			strokeStore.setOrientationStyle(GestureStore.ORIENTATION_SENSITIVE);
			strokeStore.setSequenceType(GestureStore.SEQUENCE_SENSITIVE);
			for(int j=0; j< remainingNames.size(); j++) {
				String name = remainingNames.get(j);
				// Every gesture in this store has nStrokes strokes, so index i is always present.
				GestureStroke gs = store.getGestures(name).get(0).getStrokes().get(i);
				Gesture strokeGesture = new Gesture();
				strokeGesture.addStroke(gs);
				strokeStore.addGesture(name, strokeGesture);
			}

			GestureStroke gs = gesture.getStrokes().get(i);
			Gesture inputStrokeGesture = new Gesture();
			inputStrokeGesture.addStroke(gs);
			ArrayList<Prediction> predictions = strokeStore.recognize(inputStrokeGesture);
			for(int j=0; j<predictions.size(); j++) {
				Prediction prediction = predictions.get(j);
				if(prediction.score > STROKE_RECOGNITION_THRESHOLD) {
					Double entry = map.get(prediction.name);
					if(entry != null) {
						// Each stroke adds score/nStrokes, so the sum is the mean of the stroke
						// scores passed so far.
						entry += prediction.score/nStrokes;
						map.put(prediction.name, entry);
					}
					else {
						double score = prediction.score / nStrokes;
						map.put(prediction.name, score);
						
					}
				}
				else {
					// Removing the name from both the list and the map keeps a failed candidate
					// out of later strokes and out of the result.
					remainingNames.remove(prediction.name);
					map.remove(prediction.name);
				}
			}
		}
		
		// Weight the averaged stroke scores by the whole-gesture score
		GestureStore finalStore = new GestureStore();
		// A whole-gesture pass over the survivors only, sequence invariant as in the per-count
		// stores.
		finalStore.setSequenceType(GestureStore.SEQUENCE_INVARIANT);
		for(int i=0; i< remainingNames.size(); i++) {
			String name = remainingNames.get(i);
			Gesture gs =  store.getGestures(name).get(0);
			finalStore.addGesture(name, gs);
		}
		ArrayList<Prediction> finalPredictions = finalStore.recognize(gesture);
		for(int i=0; i<finalPredictions.size(); i++) {
			Prediction p = finalPredictions.get(i);
			Double entry = map.get(p.name);
			// Names already removed from the map are not added back here.
			if(entry != null) {
				entry = entry * p.score;
				map.put(p.name, entry);
			}
		}
		ArrayList<GesturePredictionData> result = new ArrayList<GesturePredictionData>();
		Set<String> keys = map.keySet();
		for(String key : keys) {
			result.add(new GesturePredictionData(key, map.get(key)));
		}
		Collections.sort(result, mComparator);
		return result;
	}
	
	/**
	 * Removes the name from the store for each stroke count it appears under, then from the
	 * library; an unknown name does nothing.
	 */
	public void removeGesture(String name) {
		ArrayList<Gesture> gestures = mLibrary.getGestures(name);
		if (gestures == null) {
			return;
		}

		for(Gesture gesture : gestures) {
			mStores[gesture.getStrokesCount() - 1].removeEntry(name);
		}
		mLibrary.removeEntry(name);
	}

	/**
	 * Writes the library and returns its success flag.
	 */
	public boolean save() {
		return mLibrary.save();
	}
}
