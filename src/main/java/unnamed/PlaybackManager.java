package unnamed;

import java.io.ByteArrayInputStream;

public class PlaybackManager implements PlayerControl, Runnable {
	private GameEngine host;
	private int slotCount;

	/**
	 * One Player per slot, null when empty; isLoaded tests only this, so disposeSlot must null the
	 * entry.
	 */
	private Object[] players;
	private int[] loopCounts;
	/**
	 * Per-slot priority set by configureSlot and compared by play.
	 */
	private int[] priorities;

	/**
	 * Per-channel slot waiting for run, -1 for none; play fills it, and release and closeSlot
	 * clear it.
	 */
	private int[] pending;
	/**
	 * Per-channel slot last started by run, -1 before the first start; release suspends that slot
	 * but leaves the value in place.
	 */
	private int[] lastPlayed;
	private int[] timeouts;

	private volatile boolean closed;
	
	private int limit = 1025;

	public PlaybackManager(GameEngine host, int slotCount) {
		this.host = host;
		this.slotCount = slotCount;
		this.players = new Object[this.slotCount];
		this.loopCounts = new int[this.slotCount];
		this.priorities = new int[this.slotCount];

		this.pending = new int[this.slotCount];
		this.lastPlayed = new int[this.slotCount];
		this.timeouts = new int[this.slotCount];

		for (int i = 0; i < slotCount; i++) {
			this.pending[i] = -1;

			this.lastPlayed[i] = -1;
			this.timeouts[i] = 100;
		}
		this.host.soundManager = this;
	}

	private final void resumeSlot(int slot) {
	}

	private final void pauseSlot(int slot) {
	}

	private final void stopSlotB(int slot) {
	}

	private final boolean isSeekable(int slot) {
		return false;
	}

	private final void seekSlot(int slot) {

	}

	private final void restartSlot(int slot) {
	}

	private final void closeSlotB(int slot) {
	}

	private final boolean isBusy(int slot) {
		return false;
	}

	/**
	 * Rewinds to time 0 before starting, so replaying a slot restarts it; any failure is
	 * swallowed.
	 */
	private final void startPlayer(int slot) {
		Player player = (Player) players[slot];
		try {
			player.setMediaTime(0);
			player.start();
		} catch (Throwable t) {
		}
	}

	private final void stopPlayer(int slot) {
		Player player = (Player) players[slot];
		if(player != null) {
			try {
				player.stop();
			} catch (Throwable t) {
			}
		}
	}

	private final void unloadSlot(int slot) {

	}

	private final void destroySlot(int slot) {
		unloadSlot(slot);
		disposeSlot(slot);
	}

	/**
	 * Needs a loaded slot, which closeSlot checks through isLoaded; nulling the entry makes
	 * isLoaded false.
	 */
	private final void disposeSlot(int slot) {
		Player player = (Player) players[slot];
		unbindPlayer(player);
		player.close();
		players[slot] = null;
	}

	private final boolean isPlaying(int slot) {
		Player player = (Player) players[slot];
		return (player != null) && (player.getState() == 400);
	}

	private final boolean isTypeOne(int type) {
		return true;
	}

	private final boolean isTypeTwo(int type) {
		return true;
	}

	private final boolean isTypeThree(int type) {
		return true;
	}

	private final void openResource(int slot, int type, byte mediaType,
			String url, int loopCount) {
		String scheme = schemePrefix(type);

		if ((url != null) && (url.length() > 0)) {
			url = new StringBuilder(String.valueOf(scheme)).append(url)
					.toString();
		} else {
			url = scheme;
		}

		openUrl(slot, url, loopCount);
	}

	private final void initPlayer(int slot, Player player, int loopCount) {
		detachPlayer(player);
		player.reset();
		player.setLoopCount(loopCount);
		configurePlayer(slot, player, loopCount);
	}

	/**
	 * The slot entry changes only if creation succeeds. A failure in creation or preparation is
	 * swallowed, which leaves the slot as it was or holding an unprepared player.
	 */
	private final void openUrl(int slot, String url, int loopCount) {
		try {
			Player player = PlayerFactory.createPlayerFromName(url);
			players[slot] = player;
			initPlayer(slot, player, loopCount);
		} catch (Throwable t) {
		}
	}

	private final void prepareBytes(int slot, byte[] data, byte mediaType,
			int loopCount) {
	}

	private final void detachPlayer(Player player) {
	}

	/**
	 * Clamps a channel into range; with 4 channels, 7 becomes 3 and -2 becomes 0.
	 */
	private final int clampIndex(int index) {
		return Math.max(0, Math.min(index, lastPlayed.length - 1));
	}

	private final int getLastPlayed(int channel) {
		int index = clampIndex(channel);
		return lastPlayed[index];
	}

	private final void flushQueue() {
	}

	private final boolean checkEnabled() {
		return isEnabled();
	}

	private final void configurePlayer(int slot, Player player, int loopCount) {
		player.prepare();
	}

	private final void configureBytes(int slot, byte[] data, byte type,
			int loopCount) {

	}

	private final void unbindPlayer(Player player) {
	}

	private final void loadBytes(int slot, byte[] data, byte type, int loopCount) {
		loadBytesInternal(slot, data, type, loopCount);
	}

	/**
	 * Handles failures the same way as openUrl, with the MIME type taken from mimeTypeOf.
	 */
	private final void loadBytesInternal(int slot, byte[] data, byte type,
			int loopCount) {
		try {
			Player player = PlayerFactory.createPlayer(new ByteArrayInputStream(data), mimeTypeOf(type));
			players[slot] = player;
			initPlayer(slot, player, loopCount);
		} catch (Throwable t) {
		}
	}

	String schemePrefix(int type) {
		return type == 1 ? "apk://" : "";
	}

	public void onSlotFreed(int slot) {
	}

	public boolean isPlayingByType(int slot) {
		return isTypeOne(slot) ? isPlaying(slot) : (isTypeTwo(slot) ? isSeekable(slot)
				: (isTypeThree(slot) ? isBusy(slot) : false));
	}

	/**
	 * Any negative channel releases every channel. Otherwise the queued request is dropped and the
	 * channel's last started slot is stopped through suspendSlot.
	 */
	@Override
	public void release(int channel) {
		if (channel <= -1) {
			for (int i = 0; i < slotCount(); i++) {
				release(i);
			}
			return;
		}

		int index = clampIndex(channel);
		pending[index] = -1;

		int active = getLastPlayed(index);
		if (active >= 0) {
			suspendSlot(active);
		}
	}

	void applyType(int slot, byte type) {
	}

	void configureSlot(int slot, byte type, int loopCount, int priority) {
		setSlotType(slot, type);
		loopCounts[slot] = loopCount;
		priorities[slot] = priority;
	}

	/**
	 * Queues the slot only if it is loaded and sound is enabled. Its priority must also be at
	 * least that of the slot already queued, and at least that of the channel's last slot while
	 * that slot is still active. Equal priority replaces, so a queued priority 3 yields to a new 3
	 * but not to a 2.
	 */
	@Override
	public void play(int channel, int slot) {
		if (checkEnabled() && isLoaded(slot)) {

			int index = clampIndex(channel);
			int queued = pending[index];

			if ((queued < 0) || (priorities[queued] <= priorities[slot])) {
				int active = getLastPlayed(index);
				if ((active < 0) || !isActive(active)
						|| (priorities[active] <= priorities[slot])) {
					pending[index] = slot;
				}
			}
		}
	}

	public void openSlot(int slot, int type, byte mediaType, String url,
			int loopCount, int priority) {
		configureSlot(slot, mediaType, loopCount, priority);
		openResource(slot, type, mediaType, url, loopCount);
	}

	@Override
	public synchronized void load(int slot, int resourceId, int loopCount, int priority) {

		if (closed) {
			return;
		}

		String url = ResourceLoader.getEntryName(resourceId);
		if (url != null) {
			openSlotSync(slot, 1, ResourceLoader.getEntryFlags(resourceId), url, loopCount, priority);
		} else {
			loadSlotData(slot, ResourceLoader.getBytes(resourceId), ResourceLoader.getEntryFlags(resourceId), loopCount, priority);
		}
	}

	void loadSlot(int slot, byte[] data, byte type, int loopCount, int priority) {
		if (isTypeOne(slot)) {
			loadBytes(slot, data, type, loopCount);
		} else if (isTypeTwo(slot)) {
			prepareBytes(slot, data, type, loopCount);
		} else if (isTypeThree(slot)) {
			configureBytes(slot, data, type, loopCount);
		}
	}

	void suspendByType(int slot) {
		if (isTypeOne(slot)) {
			stopPlayer(slot);
		} else if (isTypeTwo(slot)) {
			pauseSlot(slot);
		} else if (isTypeThree(slot)) {
			restartSlot(slot);
		}
	}

	void stopByType(int slot) {
		if (isTypeOne(slot)) {
			destroySlot(slot);
		} else if (isTypeTwo(slot)) {
			stopSlotB(slot);
		} else if (isTypeThree(slot)) {
			closeSlotB(slot);
		}
	}

	/**
	 * Only -1 means every slot. Closing a loaded slot removes it from every channel's queue before
	 * stopping and disposing it, and an unloaded slot is left alone.
	 */
	public void closeSlot(int slot) {
		if (slot == -1) {
			if (closed)
				flushQueue();
			for (int i = 0; i < this.slotCount; i++) {
				closeSlot(i);
			}
		} else if (isLoaded(slot)) {
			for (int i = 0; i < pending.length; i++) {
				if (pending[i] != slot)
					continue;
				pending[i] = -1;
			}
			stopSlot(slot);
			onSlotFreed(slot);
		}
	}

	void suspendSlot(int slot) {
		suspendByType(slot);
	}

	void stopSlot(int slot) {
		stopByType(slot);
	}

	public int slotCount() {
		return lastPlayed.length;
	}

	/**
	 * Unlisted codes fall back to "audio/midi": 0 gives "audio/midi" and 2 gives "audio/mpeg".
	 */
	String mimeTypeOf(byte type) {
		return ((type == 14) ? "video/3gp" : (type == 16) ? "video/h263-2000" : (type == 17) ? "video/h264" : (type == 19) ? "video/mpeg4" : (type == 1) ? "audio/x-wav" : (type == 2) ? "audio/mpeg" : (type == 3) ? "audio/amr" : (type == 4) ? "audio/aac" : (type == 7) ? "application/vnd.nokia.ringing-tone" : (type == 9) ? "audio/imelody" : (type == 26) ? "audio/ogg" : (type == 27) ? "audio/x-ms-wma"
				: "audio/midi");
	}

	void setSlotType(int slot, byte type) {
		applyType(slot, type);
	}

	public synchronized void openSlotSync(int slot, int type, byte mediaType,
			String url, int loopCount, int priority) {

		if (closed) {
			return;
		}

		openSlot(slot, type, mediaType, url, loopCount, priority);
	}

	void loadSlotData(int slot, byte[] data, byte type, int loopCount, int priority) {
		configureSlot(slot, type, loopCount, priority);
		loadSlot(slot, data, type, loopCount, priority);
	}

	@Override
	public boolean isLoaded(int slot) {
		return players[slot] != null;
	}

	/**
	 * With -1, reports whether any slot is active; otherwise the slot must be loaded and playing
	 * by its type.
	 */
	@Override
	public boolean isActive(int slot) {
		if (closed)
			return false;

		boolean active = false;
		if (slot == -1) {
			for (int i = 0; i < slotCount; i++) {
				if (!isActive(i))
					continue;
				active = true;
				break;
			}
		}

		if (!active && slot != -1) {
			if (isLoaded(slot)) {
				active = isPlayingByType(slot);
			}
		}
		return active;
	}

	/**
	 * Reports false after shutdown, whatever the host flag says.
	 */
	public boolean isEnabled() {
		host.initSettings(false);
		return !closed && host.soundEnabled;
	}

	void playByType(int slot, int channel) {
		if (isTypeOne(slot)) {
			startPlayer(slot);
		} else if (isTypeTwo(slot)) {
			resumeSlot(slot);
		} else if (isTypeThree(slot)) {
			seekSlot(slot);
		}
	}

	void playSlot(int slot, int channel) {
		playByType(slot, channel);
	}

	/**
	 * The release call clears the channel's pending entry, so each queued request starts once; it
	 * also stops whatever the channel last played.
	 */
	@Override
	public synchronized void run() {
		if (checkEnabled()) {
			for (int channel = 0; channel < slotCount(); ++channel) {
				int slot = pending[channel];
				if (slot >= 0) {
					release(channel);
					playSlot(slot, channel);
					lastPlayed[channel] = slot;
				}
			}
		}
	}

	/**
	 * Acts only on a change: every channel is released before the host flag is stored and the
	 * settings are reinitialised with true.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (isEnabled() != enabled) {
			release(-1);
			host.soundEnabled = enabled;
			host.initSettings(true);
		}
	}

	/**
	 * Setting closed before closeSlot(-1) blocks new loads while every loaded slot is stopped and
	 * disposed.
	 */
	public synchronized void shutdown() {
		if (!closed) {
			closed = true;
			closeSlot(-1);
		}
	}
}
