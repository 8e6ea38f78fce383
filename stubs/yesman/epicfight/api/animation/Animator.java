// Stand-in for the combat library's animator (not the real class): one layer, one player.
package yesman.epicfight.api.animation;

public class Animator {
    private final AnimationPlayer player = new AnimationPlayer();

    public AnimationPlayer getPlayerFor(Object animation) {
        return player;
    }
}
