package jp.wasabeef.recyclerview.animators;

/**
 * Stand-in for one of the recyclerview-animators item animators (the served versions are AndroidX
 * or pre-2016 RecyclerView): the support library's DefaultItemAnimator, which fades added items in
 * and removed items out.
 */
public class FadeInOutAnimator extends FadeInAnimator {
}
