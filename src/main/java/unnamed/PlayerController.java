/*
 * Drives one hero sprite through a numbered state machine kept in hero.kind: standing at the left
 * (0) or right (3), following precomputed quadratic Bezier arcs (1, 2, 4, 5), a drop sequence (9,
 * 10, 11), and three attack states (6, 7, 8). update and advanceAttack step the current state once
 * per tick. nextState and startJump pick the next state and build its arc, and paintHero and
 * paintAttack draw the matching TileMap layer. startAttack swaps the TileMap for attack assets,
 * and updateAttack restores the default assets once the attack's time limit passes. initModel must
 * run before update or painting, because both read model.layers.
 */
package unnamed;

import main.GameMIDlet;

public class PlayerController extends Actor
{

	/**
	 * Holds all per-sprite state (kind, frame, bounds, hitBox, arcs); the inherited arc and
	 * arcStep fields select and advance the point read from hero.arcs.
	 */
	Actor hero;
	/**
	 * Loaded with the default assets by initModel and replaced with attack assets by startAttack.
	 */
	TileMap model;
	int stage;
	boolean attacking;
	GameScreen2 owner;
	boolean running = true;
	/**
	 * True only during the tick in which an arc finishes; update clears it at the start of every
	 * call.
	 */
	boolean landed;
	static int idleTicks;
	/**
	 * Set by paintHero for kinds 0-5 and by startAttack before it switches kind. It decides which
	 * side an attack returns to and how attack and drop art is flipped; reset sets it to -1.
	 */
	int lastState;
	/**
	 * 0 when an attack starts, 1 for kind 8 once its first arc ends, and 2 when the attack is
	 * over.
	 */
	int attackPhase;
	/**
	 * Number of points on the current arc, and the divisor used by bezierPoint.
	 */
	int segments;
	int dropTicks;
	int groundY;
	/**
	 * x of the last arc point; states 9 and 10 place the sprite there.
	 */
	int arcEndX;
	/**
	 * Counts advanceAttack ticks and is compared with the per-attack limits in Config.
	 */
	int attackFrames;
	int lives;

	PlayerController( GameScreen2 gamescreen2 )
	{
		owner = gamescreen2;
		hero = new Actor();
		hero.frameCount = 0;
		landed = false;
		reset();
		idleTicks = Config.idleTime;
		spanY = Config.defaultSpanY;
	}

	/**
	 * Stores the state and sizes the hit box for it; unlisted kinds get a 15x15 box at the sprite
	 * position. Kinds 7 and 8 choose one of three boxes from a fresh random roll on each call.
	 * Kinds 6-8 read model.layers[0], so the model must be loaded.
	 */
	void setHitBox( byte state )
	{
		hero.kind = state;
		switch( hero.kind )
		{
		default:
			hero.hitBox.setBounds( hero.bounds.x, hero.bounds.y, 15, 15 );
			break;

		case 0:
			hero.hitBox.setBounds( hero.bounds.x, hero.bounds.y, Config.heroWidth, Config.heroHeight );
			break;

		case 1:
		case 2:
		case 4:
		case 5:
			hero.hitBox.setBounds( hero.bounds.x + 10, hero.bounds.y + 5, Config.heroWidth - 15, Config.heroHeight );
			break;

		case 3:
			// State 3's box is pinned to the right edge whatever bounds.x holds.
			hero.hitBox.setBounds( GameState.screenWidth - Config.marginX - Config.heroWidth, hero.bounds.y, Config.heroWidth, Config.heroHeight );
			break;

		case 6:
			hero.hitBox.setBounds( Config.marginX, hero.bounds.y, GameState.screenWidth - Config.marginX, model.layers[0].frameHeight );
			break;

		case 7:
			switch( randomRoll() % 3 )
			{
			case 0:
				hero.hitBox.setBounds( Config.marginX, GameState.screenHeight - model.layers[0].frameHeight - ( Config.groundOffset >> 2 ), GameState.screenWidth - Config.marginX, model.layers[0].frameHeight );
				break;

			case 1:
				hero.hitBox.setBounds( Config.marginX, hero.bounds.y + 10, GameState.screenWidth - Config.marginX, model.layers[0].frameHeight / 2 );
				break;

			case 2:
				hero.hitBox.setBounds( Config.marginX, hero.bounds.y, GameState.screenWidth - Config.marginX, model.layers[0].frameHeight );
				break;
			}
			break;

		case 8:
			switch( randomRoll() % 3 )
			{
			case 0:
				hero.hitBox.setBounds( Config.marginX, hero.bounds.y, GameState.screenWidth - Config.marginX, ( model.layers[0].frameHeight * 2 ) / 3 );
				break;

			case 1:
				hero.hitBox.setBounds( Config.marginX, hero.bounds.y + 25, GameState.screenWidth - Config.marginX, model.layers[0].frameHeight );
				break;

			case 2:
				hero.hitBox.setBounds( Config.marginX, hero.bounds.y + 25, GameState.screenWidth - Config.marginX, model.layers[0].frameHeight );
				break;
			}
			break;
		}
	}

	/**
	 * Changes kind and position only; the hit box is left as it was.
	 */
	void placeState( byte state, int x, int y )
	{
		hero.kind = state;
		hero.bounds.setBounds( x, y, Config.heroWidth, Config.heroHeight );
	}

	/**
	 * Loads the default assets once and does nothing when a model already exists. Every load in
	 * this class calls initTile before loadMap.
	 */
	public void initModel()
	{
		if( model == null )
		{
			model = new TileMap();
			model.initTile( 0x2001 );
			model.loadMap( 0x2000 );
			System.out.println( (new StringBuilder( "a " )).append( model.layers ).toString() );
		}
	}

	void clearArcs()
	{
		if( hero.arcs != null )
		{
			for( int i = 0; i < Config.arcCount; i++ )
				hero.arcs[i] = null;

			hero.arcs = null;
		}
	}

	/**
	 * Returns to state 0 on the ground at the left margin with all counters cleared.
	 */
	void reset()
	{
		arc = 0;
		arcStep = 0;
		dropTicks = 0;
		attackFrames = 0;
		lastState = -1;
		groundY = 0;
		arcEndX = 0;
		hero.kind = 0;
		hero.frame = 0;
		hero.width = Config.heroWidth;
		hero.height = Config.heroHeight;
		attacking = false;
		placeState( hero.kind, Config.marginX, GameState.screenHeight - Config.groundOffset );
	}

	/**
	 * Advances one tick. Arc states move one point per call, and when arcStep reaches segments,
	 * state 1 snaps to the right as state 3 while states 2, 4 and 5 go through nextState with
	 * landed set. The frame then wraps: with a layer frameCount of 4 it runs 1, 2, 3, 1, 2, 3, so
	 * frame 0 appears only right after a state change.
	 */
	void update()
	{
		landed = false;
		int layer = hero.kind;
		switch( hero.kind )
		{
		case 0:
			placeState( (byte)0, Config.marginX, GameState.screenHeight - Config.groundOffset );
			setHitBox( (byte)0 );
			break;

		case 1:
			if( arcStep < segments )
			{
				arcStep++;
				setHitBox( hero.kind );
				placeOnArc( arc, arcStep );
			} else
			{
				hero.frame = 0;
				arcStep = 0;
				landed = true;
				hero.kind = 3;
				// The next update's state 3 branch re-places the sprite at marginX from the right
				// edge.
				hero.bounds.setBounds( GameState.screenWidth - Config.marginX / 4 - Config.heroWidth, hero.bounds.y, Config.heroWidth, Config.heroHeight );
			}
			break;

		case 4:
		case 5:
		case 2:
			if( arcStep < segments )
			{
				arcStep++;
				setHitBox( hero.kind );
				placeOnArc( arc, arcStep );
			} else
			{
				arcStep = 0;
				landed = true;
				nextState();
			}
			break;

		case 3:
			placeState( (byte)3, GameState.screenWidth - Config.marginX - hero.width, GameState.screenHeight - Config.groundOffset );
			setHitBox( (byte)3 );
			break;

		case 9:
			// If the sprite's bottom is already below screenHeight - groundOffset/7, the drop ends
			// at once.
			if( hero.bounds.y + model.getLayerHeight( 0 ) > GameState.screenHeight - Config.groundOffset / 7 )
			{
				nextState();
				dropTicks = 0;
			} else
			{
				if( dropTicks == 0 && hero.kind == 9 )
					groundY = GameState.screenHeight - Config.groundOffset;
				// The y ends at groundY - 20 on every tick, so the sprite holds still while
				// dropTicks counts. With Config.dropTime 10, the sixth call moves on.
				placeState( (byte)9, arcEndX, groundY - 10 );
				hero.bounds.y -= 10;
				if( dropTicks < Config.dropTime / 2 )
					dropTicks++;
				else
				{
					nextState();
					dropTicks = 0;
				}
			}
			break;

		// Lasts one tick: the sprite's bottom is placed on the screen bottom, LevelController is
		// flagged, and state 11 is left untouched by later updates.
		case 10:
			placeState( (byte)10, arcEndX, GameState.screenHeight - model.getLayerHeight( 0 ) );
			dropTicks = 0;
			hero.kind = 11;
			LevelController.spawnReady = true;
			break;
		}
		switch( hero.kind )
		{
		default:
			break;

		case 7:
		case 0:
		case 6:
			layer = 0;
			break;

		case 4:
		case 5:
		case 3:
			// Kinds 3-5 reuse layers 0-2, which paintHero draws mirrored.
			layer = hero.kind - 3;
			break;

		case 10:
		case 9:
		case 11:
			layer = 2;
			break;
		}
		if( hero.frame >= model.layers[layer].frameCount - 1 )
			hero.frame = 0;
		hero.frame++;
	}

	/**
	 * Picks the state that follows the current one and always restarts the frame. kind is assigned
	 * before buildArc because buildArc chooses the segment count from it, e.g. 3 to 4 builds a
	 * half-length arc back to the left. States 1 and 4 move on only when landed.
	 */
	void nextState()
	{
		switch( hero.kind )
		{
		case 1:
			if( landed )
				hero.kind = 3;
			break;

		case 0:
			hero.kind = 1;
			buildArc( Config.marginX, Config.marginX, GameState.screenWidth - Config.marginX - Config.heroWidth - 100 );
			break;

		case 3:
			hero.kind = 4;
			buildArc( GameState.screenWidth - Config.marginX - Config.heroWidth, GameState.screenWidth / 2, Config.marginX );
			break;

		case 4:
			if( landed )
				hero.kind = 0;
			break;

		case 5:
		case 2:
			hero.kind = 9;
			break;

		case 9:
			// The sound plays only with no boss active, no in-game theme playing, and sound
			// enabled.
			if( !GameScreen.bossActive && !GameMIDlet.ingameThemeSound && GameScreen2.soundOn )
				owner.playSound( (byte)1 );
			hero.kind = 10;
			break;
		}
		hero.frame = 0;
	}

	/**
	 * A jump from the left side (0 or 4) becomes 2 and one from the right (1 or 3) becomes 5. Both
	 * arcs end 45 pixels below their start because buildArc sets endsLower for these kinds.
	 */
	void startJump()
	{
		switch( hero.kind )
		{
		case 0:
		case 4:
			hero.kind = 2;
			buildArc( Config.marginX, GameState.screenWidth / 4, GameState.screenWidth / 2 - Config.heroWidth );
			break;

		case 3:
		case 1:
			hero.kind = 5;
			buildArc( GameState.screenWidth - Config.marginX, GameState.screenWidth / 4, GameState.screenWidth / 2 - Config.heroWidth );
			break;
		}
		hero.frame = 0;
	}

	void releaseModel()
	{
		if( model != null )
		{
			model.unload();
			model = null;
		}
	}

	/**
	 * Positions the sprite for the current attack and ends the attack when attackFrames exceeds
	 * its Config limit. On a 1-in-3 roll, state 6 builds an arc toward the opposite side and swaps
	 * lastState between 1 and 4; otherwise it is centred.
	 */
	void updateAttack()
	{
		switch( hero.kind )
		{
		case 6:
			int x = hero.bounds.x;
			if( randomRoll() % 3 == 0 )
			{
				if( lastState == 1 )
				{
					lastState = 4;
					buildArc( x, GameState.screenWidth / 2, GameState.screenWidth - model.frameBounds( 0, hero.frame ).width - Config.marginX );
				} else
				if( lastState == 4 )
				{
					lastState = 1;
					buildArc( x, GameState.screenWidth / 2, Config.marginX );
				}
			} else
			{
				int y = GameState.screenHeight - model.layers[0].frameHeight;
				if( randomRoll() % 3 == 2 )
					y = GameState.screenHeight - model.layers[0].frameHeight - ( Config.groundOffset >> 2 );
				// Shift binds looser than minus, so x is (screenWidth - frameWidth) / 2, e.g. (240
				// - 60) >> 1 = 90.
				placeState( (byte)6, GameState.screenWidth - model.layers[0].frameWidth >> 1, y );
				setHitBox( (byte)6 );
			}
			if( attackFrames > Config.sideAttackTime )
				attackPhase = 2;
			break;

		case 7:
			int y = GameState.screenHeight - model.layers[0].frameHeight - ( Config.groundOffset >> 2 );
			placeState( (byte)7, GameState.screenWidth - model.layers[0].frameWidth >> 1, y );
			setHitBox( (byte)7 );
			if( attackFrames > Config.lowAttackTime )
				attackPhase = 2;
			break;

		case 8:
			switch( attackPhase )
			{
			case 0:
			case 1:
				placeState( (byte)8, GameState.screenWidth - model.layers[0].frameWidth >> 1, GameState.screenHeight - model.layers[0].frameHeight );
				setHitBox( (byte)8 );
				if( attackFrames > Config.centerAttackTime )
					attackPhase = 2;
				break;
			}
			break;
		}
		switch( hero.kind )
		{
		case 6:
		case 7:
		case 8:
			if( attackPhase != 2 )
				break;
			attackFrames = 0;
			attacking = false;
			// A lastState other than 1 or 4 leaves kind unchanged.
			switch( lastState )
			{
			case 1:
				hero.kind = 3;
				break;

			case 4:
				hero.kind = 0;
				break;
			}
			// releaseModel always leaves model null, so a fresh TileMap is built and the default
			// assets are reloaded.
			releaseModel();
			if( model == null )
				model = new TileMap();
			model.initTile( 0x2001 );
			model.loadMap( 0x2000 );
			hero.frame = 0;
			idleTicks = Config.idleTime;
			break;
		}
	}

	/**
	 * Three separate rolls gate each move: kind 8 never moves along the arc here, kind 6 moves
	 * when the first roll is not 2 and the third is not 1, and kind 7 also needs the second roll
	 * not 0. When the arc ends, finishAttack runs.
	 */
	void advanceAttack()
	{
		int layer = hero.kind;
		switch( hero.kind )
		{
		case 6:
		case 7:
		case 8:
			if( arcStep < segments )
			{
				arcStep++;
				if( randomRoll() % 3 != 2 || hero.kind != 7 && hero.kind != 6 )
					if( randomRoll() % 3 != 0 || hero.kind != 7 )
						if( randomRoll() % 3 != 1 || hero.kind != 6 && hero.kind != 7 )
							if( hero.kind != 8 )
							{
								placeOnArc( arc, arcStep );
								setHitBox( hero.kind );
							}
			} else
			{
				arcStep = 0;
				finishAttack();
			}
			attackFrames++;
			layer = 8 - Config.attackLayerShift;
			break;
		}
		// The increment comes before the wrap check, so with frameCount 4 frames cycle 0, 1, 2,
		// unlike update.
		hero.frame++;
		if( hero.frame >= model.layers[layer].frameCount - 1 )
			hero.frame = 0;
	}

	/**
	 * Calls updateAttack exactly once; kind 8 still in phase 0 is moved to phase 1 first.
	 */
	void finishAttack()
	{
		switch( hero.kind )
		{
		default:
			break;

		case 8:
			switch( attackPhase )
			{
			default:
				updateAttack();
				return;

			case 0:
				attackPhase = 1;
				updateAttack();
				return;
			}
		}
		updateAttack();
	}

	int randomRoll()
	{
		return LevelController.randomRange( 0, 2 );
	}

	/**
	 * Quadratic Bezier with t = (segments - remaining) / segments in integer maths, each term
	 * truncated separately. With segments 4, remaining 2 and points 0, 100, 200: 0 + 800/16 +
	 * 800/16 = 100.
	 */
	int bezierPoint( int from, int control, int to, int remaining )
	{
		int fromTerm = ( remaining * remaining * from ) / ( segments * segments );
		int controlTerm = ( ( remaining * 2 ) * ( segments - remaining ) * control ) / ( segments * segments );
		int toTerm = ( ( segments - remaining ) * ( segments - remaining ) * to ) / ( segments * segments );
		return fromTerm + controlTerm + toTerm;
	}

	/**
	 * Chooses the segment count and rise from hero.kind, so kind must already hold the new state.
	 * y runs from baseY through baseY + rise (negative means up) to baseY, or to baseY + 45 when
	 * endsLower is set. Every one of the Config.arcCount rows receives the same points.
	 */
	void buildArc( int fromX, int controlX, int toX )
	{
		int baseY = GameState.screenHeight - Config.groundOffset;
		int rise = 0;
		clearArcs();
		int endsLower = 0;
		switch( hero.kind )
		{
		default:
			segments = Config.arcSteps;
			rise = -45;
			endsLower = 0;
			break;

		case 4:
			segments = Config.arcSteps >> 1;
			rise = -45;
			endsLower = 0;
			break;

		case 1:
			segments = Config.arcSteps;
			rise = -45;
			endsLower = 0;
			break;

		case 2:
		case 5:
			segments = Config.arcSteps;
			rise = -45;
			endsLower = 1;
			break;

		case 6:
			segments = Config.arcSteps * 3;
			rise = -100;
			endsLower = 0;
			break;

		case 7:
			segments = Config.arcSteps * 4;
			rise = -50;
			endsLower = 0;
			break;
		}
		hero.arcs = new Size[Config.arcCount][segments + 1];
		for( int a = 0; a < Config.arcCount; a++ )
		{
			for( int p = 0; p < segments + 1; p++ )
				hero.arcs[a][p] = new Size();

		}

		int x = 0;
		int y = 0;
		for( int a = 0; a < Config.arcCount; a++ )
		{
			// Fills indices 1..segments only; index 0 keeps a default Size, and callers increment
			// arcStep before reading, so index 0 is never used.
			for( int remaining = segments - 1; remaining >= 0; remaining-- )
			{
				x = bezierPoint( fromX, controlX, toX, remaining );
				int lift = 0;
				if( endsLower != 0 )
					lift = Math.abs( rise );
				y = bezierPoint( baseY, baseY + rise, lift + ( 0 + baseY ), remaining );
				hero.arcs[a][segments - remaining].x = x;
				hero.arcs[a][segments - remaining].y = y;
			}

			hero.arcs[a][segments].x = x;
			hero.arcs[a][segments].y = y;
			if( hero.kind == 9 )
				groundY = GameState.screenHeight - Config.groundOffset;
			arcEndX = x;
		}

	}

	/**
	 * Kinds 3-5 reuse layers 0-2 mirrored, and kinds 0-5 record lastState. Drop states use layer
	 * 2, unmirrored only when the last state was 2.
	 */
	void paintHero( Graphics g )
	{
		boolean flipped = false;
		int layer = 0;
		switch( hero.kind )
		{
		case 0:
		case 1:
		case 2:
			layer = hero.kind;
			lastState = hero.kind;
			break;

		case 3:
		case 4:
		case 5:
			layer = hero.kind - 3;
			lastState = hero.kind;
			flipped = true;
			break;

		case 6:
			layer = 0;
			flipped = true;
			break;

		case 7:
			layer = 0;
			flipped = !( lastState == 1 );
			break;

		default:
			layer = 2;
			if( lastState == 2 )
				flipped = false;
			else
			if( lastState == 5 )
				flipped = true;
			else
				flipped = true;
			break;
		}
		model.drawLayer( g, GameState.viewport, flipped, layer, hero.frame, hero.bounds.x, hero.bounds.y, 0 );
	}

	/**
	 * Attack kinds draw layer 8 - Config.attackLayerShift, others layer 0, and the image is always
	 * mirrored.
	 */
	void paintAttack( Graphics g )
	{
		int layer = 0;
		switch( hero.kind )
		{
		default:
			layer = 0;
			break;

		case 7:
		case 6:
		case 8:
			layer = 8 - Config.attackLayerShift;
			break;
		}
		model.drawLayer( g, GameState.viewport, true, layer, hero.frame, hero.bounds.x, hero.bounds.y, 0 );
	}

	void placeOnArc( int index, int step )
	{
		// The box size is fixed at 45x40 here rather than the hero size.
		hero.bounds.setBounds( hero.arcs[index][step].x, hero.arcs[index][step].y, 45, 40 );
	}

	/**
	 * Swaps in assets chosen by attack type and stage % 3: type 0 becomes kind 7, types 1 and 2
	 * become kind 8, and type 3 becomes kind 6. lastState is captured before kind changes so the
	 * attack can return to the right side. Any other type keeps kind and leaves the new TileMap
	 * unloaded.
	 */
	void startAttack( int type, int stage )
	{
		releaseModel();
		if( model == null )
			model = new TileMap();
		lastState = hero.kind;
		attacking = true;
		switch( type )
		{
		case 0:
			switch( stage % 3 )
			{
			case 0:
				model.initTile( 0x1406 );
				model.loadMap( 0x1402 );
				break;

			case 1:
				model.initTile( 0x2c04 );
				model.loadMap( 0x2c01 );
				break;

			case 2:
				model.initTile( 0x3003 );
				model.loadMap( 0x3000 );
				break;
			}
			hero.kind = 7;
			attackPhase = 0;
			break;

		case 1:
		case 2:
			switch( stage % 3 )
			{
			case 0:
				model.initTile( 0x1802 );
				model.loadMap( 0x1800 );
				break;

			case 1:
				model.initTile( 0x2c03 );
				model.loadMap( 0x2c00 );
				break;

			case 2:
				model.initTile( 0x3005 );
				model.loadMap( 0x3002 );
				break;
			}
			hero.kind = 8;
			attackPhase = 0;
			break;

		case 3:
			switch( stage % 3 )
			{
			case 0:
				model.initTile( 0x1803 );
				model.loadMap( 0x1801 );
				break;

			case 1:
				model.initTile( 0x2c05 );
				model.loadMap( 0x2c02 );
				break;

			case 2:
				model.initTile( 0x3004 );
				model.loadMap( 0x3001 );
				break;
			}
			hero.kind = 6;
			attackPhase = 0;
			break;
		}
		hero.frame = 0;
		// Places the sprite for the new attack immediately instead of waiting for the next tick.
		updateAttack();
	}
}
