package unnamed;

import main.GameMIDlet;

public class PlayerController extends Actor
{

	Actor player;
	TileMap model;
	int jumpCount;
	boolean actionActive;
	GameScreen2 owner;
	boolean running = true;
	boolean landed;
	static int idleTicks;
	int lastState;
	int attackPhase;
	int segments;
	int dropTicks;
	int groundY;
	int spawnX;
	int frameCount2;
	int lives;

	PlayerController( GameScreen2 gamescreen2 )
	{
		owner = gamescreen2;
		player = new Actor();
		player.frameCount = 0;
		landed = false;
		reset();
		idleTicks = Config.idleTime;
		spanY = Config.defaultSpanY;
	}

	void drawState( byte byte0 )
	{
		player.kind = byte0;
		switch( player.kind )
		{
		default:
			player.hitBox.setBounds( player.bounds.x, player.bounds.y, 15, 15 );
			break;

		case 0: // '\0'
			player.hitBox.setBounds( player.bounds.x, player.bounds.y, Config.heroWidth, Config.heroHeight );
			break;

		case 1: // '\001'
		case 2: // '\002'
		case 4: // '\004'
		case 5: // '\005'
			player.hitBox.setBounds( player.bounds.x + 10, player.bounds.y + 5, Config.heroWidth - 15, Config.heroHeight );
			break;

		case 3: // '\003'
			player.hitBox.setBounds( GameState.screenWidth - Config.marginX - Config.heroWidth, player.bounds.y, Config.heroWidth, Config.heroHeight );
			break;

		case 6: // '\006'
			player.hitBox.setBounds( Config.marginX, player.bounds.y, GameState.screenWidth - Config.marginX, model.layers[0].frameHeight );
			break;

		case 7: // '\007'
			switch( randomRoll() % 3 )
			{
			case 0: // '\0'
				player.hitBox.setBounds( Config.marginX, GameState.screenHeight - model.layers[0].frameHeight - ( Config.groundOffset >> 2 ), GameState.screenWidth - Config.marginX, model.layers[0].frameHeight );
				break;

			case 1: // '\001'
				player.hitBox.setBounds( Config.marginX, player.bounds.y + 10, GameState.screenWidth - Config.marginX, model.layers[0].frameHeight / 2 );
				break;

			case 2: // '\002'
				player.hitBox.setBounds( Config.marginX, player.bounds.y, GameState.screenWidth - Config.marginX, model.layers[0].frameHeight );
				break;
			}
			break;

		case 8: // '\b'
			switch( randomRoll() % 3 )
			{
			case 0: // '\0'
				player.hitBox.setBounds( Config.marginX, player.bounds.y, GameState.screenWidth - Config.marginX, ( model.layers[0].frameHeight * 2 ) / 3 );
				break;

			case 1: // '\001'
				player.hitBox.setBounds( Config.marginX, player.bounds.y + 25, GameState.screenWidth - Config.marginX, model.layers[0].frameHeight );
				break;

			case 2: // '\002'
				player.hitBox.setBounds( Config.marginX, player.bounds.y + 25, GameState.screenWidth - Config.marginX, model.layers[0].frameHeight );
				break;
			}
			break;
		}
	}

	void placeState( byte byte0, int i, int j )
	{
		player.kind = byte0;
		player.bounds.setBounds( i, j, Config.heroWidth, Config.heroHeight );
	}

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

	void clearGrid()
	{
		if( player.arcs != null )
		{
			for( int i = 0; i < Config.pathCount; i++ )
				player.arcs[i] = null;

			player.arcs = null;
		}
	}

	void reset()
	{
		arc = 0;
		arcStep = 0;
		dropTicks = 0;
		frameCount2 = 0;
		lastState = -1;
		groundY = 0;
		spawnX = 0;
		player.kind = 0;
		player.frame = 0;
		player.width = Config.heroWidth;
		player.height = Config.heroHeight;
		actionActive = false;
		placeState( player.kind, Config.marginX, GameState.screenHeight - Config.groundOffset );
	}

	void update()
	{
		landed = false;
		int i = player.kind;
		switch( player.kind )
		{
		case 0: // '\0'
			placeState( (byte)0, Config.marginX, GameState.screenHeight - Config.groundOffset );
			drawState( (byte)0 );
			break;

		case 1: // '\001'
			if( arcStep < segments )
			{
				arcStep++;
				drawState( player.kind );
				setCellBox( arc, arcStep );
			} else
			{
				player.frame = 0;
				arcStep = 0;
				landed = true;
				player.kind = 3;
				player.bounds.setBounds( GameState.screenWidth - Config.marginX / 4 - Config.heroWidth, player.bounds.y, Config.heroWidth, Config.heroHeight );
			}
			break;

		case 4: // '\004'
		case 5: // '\005'
		case 2: // '\002'
			if( arcStep < segments )
			{
				arcStep++;
				drawState( player.kind );
				setCellBox( arc, arcStep );
			} else
			{
				arcStep = 0;
				landed = true;
				nextState();
			}
			break;

		case 3: // '\003'
			placeState( (byte)3, GameState.screenWidth - Config.marginX - player.width, GameState.screenHeight - Config.groundOffset );
			drawState( (byte)3 );
			break;

		case 9: // '\t'
			if( player.bounds.y + model.getLayerHeight( 0 ) > GameState.screenHeight - Config.groundOffset / 7 )
			{
				nextState();
				dropTicks = 0;
			} else
			{
				if( dropTicks == 0 && player.kind == 9 )
					groundY = GameState.screenHeight - Config.groundOffset;
				placeState( (byte)9, spawnX, groundY - 10 );
				player.bounds.y -= 10;
				if( dropTicks < Config.dropTime / 2 )
					dropTicks++;
				else
				{
					nextState();
					dropTicks = 0;
				}
			}
			break;

		case 10: // '\n'
			placeState( (byte)10, spawnX, GameState.screenHeight - model.getLayerHeight( 0 ) );
			dropTicks = 0;
			player.kind = 11;
			LevelController.spawnReady = true;
			break;
		}
		switch( player.kind )
		{
		default:
			break;

		case 7: // '\007'
		case 0: // '\0'
		case 6: // '\006'
			i = 0;
			break;

		case 4: // '\004'
		case 5: // '\005'
		case 3: // '\003'
			i = player.kind - 3;
			break;

		case 10: // '\n'
		case 9: // '\t'
		case 11: // '\013'
			i = 2;
			break;
		}
		if( player.frame >= model.layers[i].frameCount - 1 )
			player.frame = 0;
		player.frame++;
	}

	void nextState()
	{
		switch( player.kind )
		{
		case 1: // '\001'
			if( landed )
				player.kind = 3;
			break;

		case 0: // '\0'
			player.kind = 1;
			buildArc( Config.marginX, Config.marginX, GameState.screenWidth - Config.marginX - Config.heroWidth - 100 );
			break;

		case 3: // '\003'
			player.kind = 4;
			buildArc( GameState.screenWidth - Config.marginX - Config.heroWidth, GameState.screenWidth / 2, Config.marginX );
			break;

		case 4: // '\004'
			if( landed )
				player.kind = 0;
			break;

		case 5: // '\005'
		case 2: // '\002'
			player.kind = 9;
			break;

		case 9: // '\t'
			if( !GameScreen.bossActive && !GameMIDlet.ingameThemeSound && GameScreen2.softKeysEnabled )
				owner.setSoftKeyState( (byte)1 );
			player.kind = 10;
			break;
		}
		player.frame = 0;
	}

	void startJump()
	{
		switch( player.kind )
		{
		case 0: // '\0'
		case 4: // '\004'
			player.kind = 2;
			buildArc( Config.marginX, GameState.screenWidth / 4, GameState.screenWidth / 2 - Config.heroWidth );
			break;

		case 3: // '\003'
		case 1: // '\001'
			player.kind = 5;
			buildArc( GameState.screenWidth - Config.marginX, GameState.screenWidth / 4, GameState.screenWidth / 2 - Config.heroWidth );
			break;
		}
		player.frame = 0;
	}

	void releaseModel()
	{
		if( model != null )
		{
			model.unload();
			model = null;
		}
	}

	void updateAttack()
	{
		switch( player.kind )
		{
		case 6: // '\006'
			int i = player.bounds.x;
			if( randomRoll() % 3 == 0 )
			{
				if( lastState == 1 )
				{
					lastState = 4;
					buildArc( i, GameState.screenWidth / 2, GameState.screenWidth - model.frameBounds( 0, player.frame ).width - Config.marginX );
				} else
				if( lastState == 4 )
				{
					lastState = 1;
					buildArc( i, GameState.screenWidth / 2, Config.marginX );
				}
			} else
			{
				int j = GameState.screenHeight - model.layers[0].frameHeight;
				if( randomRoll() % 3 == 2 )
					j = GameState.screenHeight - model.layers[0].frameHeight - ( Config.groundOffset >> 2 );
				placeState( (byte)6, GameState.screenWidth - model.layers[0].frameWidth >> 1, j );
				drawState( (byte)6 );
			}
			if( frameCount2 > Config.sideAttackTime )
				attackPhase = 2;
			break;

		case 7: // '\007'
			int k = GameState.screenHeight - model.layers[0].frameHeight - ( Config.groundOffset >> 2 );
			placeState( (byte)7, GameState.screenWidth - model.layers[0].frameWidth >> 1, k );
			drawState( (byte)7 );
			if( frameCount2 > Config.lowAttackTime )
				attackPhase = 2;
			break;

		case 8: // '\b'
			switch( attackPhase )
			{
			case 0: // '\0'
			case 1: // '\001'
				placeState( (byte)8, GameState.screenWidth - model.layers[0].frameWidth >> 1, GameState.screenHeight - model.layers[0].frameHeight );
				drawState( (byte)8 );
				if( frameCount2 > Config.centerAttackTime )
					attackPhase = 2;
				break;
			}
			break;
		}
		switch( player.kind )
		{
		case 6: // '\006'
		case 7: // '\007'
		case 8: // '\b'
			if( attackPhase != 2 )
				break;
			frameCount2 = 0;
			actionActive = false;
			switch( lastState )
			{
			case 1: // '\001'
				player.kind = 3;
				break;

			case 4: // '\004'
				player.kind = 0;
				break;
			}
			releaseModel();
			if( model == null )
				model = new TileMap();
			model.initTile( 0x2001 );
			model.loadMap( 0x2000 );
			player.frame = 0;
			idleTicks = Config.idleTime;
			break;
		}
	}

	void advanceAttack()
	{
		int i = player.kind;
		switch( player.kind )
		{
		case 6: // '\006'
		case 7: // '\007'
		case 8: // '\b'
			if( arcStep < segments )
			{
				arcStep++;
				if( randomRoll() % 3 != 2 || player.kind != 7 && player.kind != 6 )
					if( randomRoll() % 3 != 0 || player.kind != 7 )
						if( randomRoll() % 3 != 1 || player.kind != 6 && player.kind != 7 )
							if( player.kind != 8 )
							{
								setCellBox( arc, arcStep );
								drawState( player.kind );
							}
			} else
			{
				arcStep = 0;
				finishAttack();
			}
			frameCount2++;
			i = 8 - Config.attackLayerShift;
			break;
		}
		player.frame++;
		if( player.frame >= model.layers[i].frameCount - 1 )
			player.frame = 0;
	}

	void finishAttack()
	{
		switch( player.kind )
		{
		default:
			break;

		case 8: // '\b'
			switch( attackPhase )
			{
			default:
				updateAttack();
				return;

			case 0: // '\0'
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

	int bezierPoint( int i, int j, int k, int l )
	{
		int i1 = ( l * l * i ) / ( segments * segments );
		int j1 = ( ( l * 2 ) * ( segments - l ) * j ) / ( segments * segments );
		int k1 = ( ( segments - l ) * ( segments - l ) * k ) / ( segments * segments );
		return i1 + j1 + k1;
	}

	void buildArc( int i, int j, int k )
	{
		int l = GameState.screenHeight - Config.groundOffset;
		int i1 = 0;
		clearGrid();
		int j1 = 0;
		switch( player.kind )
		{
		default:
			segments = Config.arcSteps;
			i1 = -45;
			j1 = 0;
			break;

		case 4: // '\004'
			segments = Config.arcSteps >> 1;
			i1 = -45;
			j1 = 0;
			break;

		case 1: // '\001'
			segments = Config.arcSteps;
			i1 = -45;
			j1 = 0;
			break;

		case 2: // '\002'
		case 5: // '\005'
			segments = Config.arcSteps;
			i1 = -45;
			j1 = 1;
			break;

		case 6: // '\006'
			segments = Config.arcSteps * 3;
			i1 = -100;
			j1 = 0;
			break;

		case 7: // '\007'
			segments = Config.arcSteps * 4;
			i1 = -50;
			j1 = 0;
			break;
		}
		player.arcs = new Size[Config.pathCount][segments + 1];
		for( int l1 = 0; l1 < Config.pathCount; l1++ )
		{
			for( int i2 = 0; i2 < segments + 1; i2++ )
				player.arcs[l1][i2] = new Size();

		}

		int j2 = 0;
		int k2 = 0;
		for( int l2 = 0; l2 < Config.pathCount; l2++ )
		{
			for( int i3 = segments - 1; i3 >= 0; i3-- )
			{
				j2 = bezierPoint( i, j, k, i3 );
				int lift = 0;
				if( j1 != 0 )
					lift = Math.abs( i1 );
				k2 = bezierPoint( l, l + i1, lift + ( 0 + l ), i3 );
				player.arcs[l2][segments - i3].x = j2;
				player.arcs[l2][segments - i3].y = k2;
			}

			player.arcs[l2][segments].x = j2;
			player.arcs[l2][segments].y = k2;
			if( player.kind == 9 )
				groundY = GameState.screenHeight - Config.groundOffset;
			spawnX = j2;
		}

	}

	void paintHero( Graphics g )
	{
		boolean flag = false;
		int i = 0;
		switch( player.kind )
		{
		case 0: // '\0'
		case 1: // '\001'
		case 2: // '\002'
			i = player.kind;
			lastState = player.kind;
			break;

		case 3: // '\003'
		case 4: // '\004'
		case 5: // '\005'
			i = player.kind - 3;
			lastState = player.kind;
			flag = true;
			break;

		case 6: // '\006'
			i = 0;
			flag = true;
			break;

		case 7: // '\007'
			i = 0;
			flag = !( lastState == 1 );
			break;

		default:
			i = 2;
			if( lastState == 2 )
				flag = false;
			else
			if( lastState == 5 )
				flag = true;
			else
				flag = true;
			break;
		}
		model.drawLayer( g, GameState.viewport, flag, i, player.frame, player.bounds.x, player.bounds.y, 0 );
	}

	void paintAttack( Graphics g )
	{
		int i = 0;
		switch( player.kind )
		{
		default:
			i = 0;
			break;

		case 7: // '\007'
		case 6: // '\006'
		case 8: // '\b'
			i = 8 - Config.attackLayerShift;
			break;
		}
		model.drawLayer( g, GameState.viewport, true, i, player.frame, player.bounds.x, player.bounds.y, 0 );
	}

	void setCellBox( int i, int j )
	{
		player.bounds.setBounds( player.arcs[i][j].x, player.arcs[i][j].y, 45, 40 );
	}

	void startAttack( int i, int j )
	{
		releaseModel();
		if( model == null )
			model = new TileMap();
		lastState = player.kind;
		actionActive = true;
		switch( i )
		{
		case 0: // '\0'
			switch( j % 3 )
			{
			case 0: // '\0'
				model.initTile( 0x1406 );
				model.loadMap( 0x1402 );
				break;

			case 1: // '\001'
				model.initTile( 0x2c04 );
				model.loadMap( 0x2c01 );
				break;

			case 2: // '\002'
				model.initTile( 0x3003 );
				model.loadMap( 0x3000 );
				break;
			}
			player.kind = 7;
			attackPhase = 0;
			break;

		case 1: // '\001'
		case 2: // '\002'
			switch( j % 3 )
			{
			case 0: // '\0'
				model.initTile( 0x1802 );
				model.loadMap( 0x1800 );
				break;

			case 1: // '\001'
				model.initTile( 0x2c03 );
				model.loadMap( 0x2c00 );
				break;

			case 2: // '\002'
				model.initTile( 0x3005 );
				model.loadMap( 0x3002 );
				break;
			}
			player.kind = 8;
			attackPhase = 0;
			break;

		case 3: // '\003'
			switch( j % 3 )
			{
			case 0: // '\0'
				model.initTile( 0x1803 );
				model.loadMap( 0x1801 );
				break;

			case 1: // '\001'
				model.initTile( 0x2c05 );
				model.loadMap( 0x2c02 );
				break;

			case 2: // '\002'
				model.initTile( 0x3004 );
				model.loadMap( 0x3001 );
				break;
			}
			player.kind = 6;
			attackPhase = 0;
			break;
		}
		player.frame = 0;
		updateAttack();
	}
}
