/*
 * Keeps the AudioPlayer passed to the Notifier base in its own typed field.
 */
package unnamed;

class AudioNotifier extends Notifier {//NOPMD
    final AudioPlayer player;

    AudioNotifier(AudioPlayer player, String name) {
        super(player, name);
        this.player = player;
    }

}
