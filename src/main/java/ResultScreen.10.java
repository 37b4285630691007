public final class ResultScreen implements Screen, SpriteConfig, Tickable
{

	public AudioPlayer callback;
	public Sprite player;
	public static final int screenWidth=GameCanvas.canvasWidth;

	public int count;

	public UiAtlas anchor;
	public UiAtlas bossSprite;
	public static boolean hasBoss;

	public int[][][] actionTable;



	/**
	 * When true, hits in moveUnits still land but add nothing to player.extraData[2].
	 */
	private static boolean cheatEnabled;

	public int boundTop;
	private int bestIndex;
	
	/**
	 * Applies a hit by src to every sprite of the given layer that it reaches:
	 * spawns hit effects, lowers the targets' values and changes their sequences.
	 * Returns whether any sprite was reached.
	 */
	private final boolean moveUnits(Sprite src,int offsetPixels,int eventCode,int maxCount,boolean skipFirst,short damage)
	{
		byte[] indices=AudioPlayer.resolveTargets(src,offsetPixels,
		                                                         AudioPlayer.layers[eventCode],maxCount,skipFirst);
		boolean matched=false;
		// With no targets, nothing is spawned, scored or passed to the callback, and the method
		// returns false.
		if(indices.length>0)
		{
			// Targets are handled from the last index returned by resolveTargets down to the
			// first.
			for(int i=indices.length-1;i>=0;i--)
			{
				int idx=indices[i];
				Sprite t=AudioPlayer.layers[eventCode][idx];
				// matched becomes true for every resolved target, even when no branch below
				// handles the target's spriteSet or the src's spriteSet. So any non-empty result
				// from resolveTargets makes the method return true.
				matched=true;
				switch(t.spriteSet)
				{
					case 0:
						switch(src.spriteSet)
						{
							case 11:
							case 15:
							case 16:
							case 17:
							case 29:
							case 31:
							case 40:
							case 41:
							case 42:
							case 43:
							case 44:
							case 45:
							case 46:
							case 47:
							case 48:
								// Targets of spriteSet 0 lose extraData[1], not extraData[2]. The
								// guard accepts zero as well as negative extraData[3], and targets
								// already in sequence 74 or 75 are not hit again.
								if(t.extraData[3]<=0 && t.sequence!=75 && t.sequence!=74)
								{
									if(src.spriteSet==47)
									{
										notifyKeyPair((byte)4,(byte)4);
										// Source 47 also calls notifyKeyPair(4,4) and spawns
										// object 35 at the src position, as source 6 does for
										// other target kinds.
										spawnObject(35,src.posX,src.posY,(byte)3,1);
									}
									t.extraData[1]-=damage;
									// Each spriteSet 0 target that passes the guard adds 4 to
									// player.extraData[2], so reaching several targets adds 4 per
									// target.
									if(!cheatEnabled)
									{
										this.player.extraData[2]+=4;
									}
									// These src and sequence pairs put the target into sequence
									// 74, which the guard above then excludes from later hits. All
									// other hits use 73, which stays hittable.
									if(src.spriteSet==44 || src.spriteSet==29
									   || (src.spriteSet==15 && src.sequence==2)
									   || (src.spriteSet==16 && (src.sequence==2 || src.sequence==3))
									   || (src.spriteSet==17 && src.sequence==2))
									{
										t.setSequence(74,0);
									}
									else
									{
										t.setSequence(73,0);
									}
								}
								break;
						}
						// This second switch runs once per reached target, so a src that reaches
						// three targets is passed to callback.handle three times. It also runs
						// when the guard above skipped the damage.
						switch(src.spriteSet)
						{
							case 11:
							case 40:
							case 41:
							case 42:
							case 43:
							case 44:
							case 45:
							case 46:
							case 47:
							case 48:
								this.callback.handle(src);
								break;
						}
						break;
					case 12:
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 35:
							case 39:
								if(!cheatEnabled)
								{
									++this.player.extraData[2];
								}
								// Source spriteSet 8 spawns no effect here and skips the ungated
								// damage on the next lines. Its damage comes only from the gated
								// branch below, which sets the gate to 3.
								if(src.spriteSet!=8)
								{
									spawnObject(36,src.posX,src.posY-t.getHeight2(1)/2,(byte)3,0);
								}

								if(src.spriteSet!=8)
								{	t.extraData[2]-=damage;}
								
								// Sources 9 and 39 give the target action 11. The check skips the
								// call when the target's sequence is already 11.
								if(src.spriteSet==9 || src.spriteSet==39)
								{
									if(t.sequence!=11)
									{applyActionFlags(t,11,0,0);}
								}
								else if(src.spriteSet==9)
								{
									if(src.sequence==2)
									{
										if(t.sequence!=11)
										{applyActionFlags(t,11,0,0);}
									}
									else
									{
										spawnObject(36,src.posX,
										            src.posY-t.getHeight2(1)/2,(byte)3,0);
										t.extraData[2]-=damage;
										if(t.sequence!=7)
										{applyActionFlags(t,7,0,0);}
									}
								}
								else if(src.spriteSet==8)
								{
									if(t.extraData[3]<0)
									{
										if(t.sequence!=9)
										{applyActionFlags(t,9,0,0);}
										t.extraData[2]-=damage;
										t.extraData[3]=3;
									}
								}
								else if(src.spriteSet==6)
								{
									notifyKeyPair((byte)4,(byte)4);
									spawnObject(35,src.posX,src.posY,(byte)3,1);
									if(t.sequence!=7)
									{applyActionFlags(t,7,0,0);}
								}
								else
								{
									// The sequence check keeps a repeated hit from reapplying
									// action 7 to a target already in sequence 7.
									if(t.sequence!=7)
									{
										applyActionFlags(t,7,0,0);
									}
								}
								
								switch(src.spriteSet)
								{
									case 4:
									case 5:
									case 6:
									case 7:
									case 10:
										this.callback.handle(src);
										break;
								}
								break;
						}
						break;
					case 13:
					case 18:
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 35:
								if(!cheatEnabled)
								{
									// This reward check reads extraData[3] before the damage step
									// further down sets it to 6. It must stay ahead of that step,
									// or sources 8 and 9 would never earn the 4 points.
									if(src.spriteSet==9 || src.spriteSet==8)
									{
										if(t.extraData[3]<0)
										{
											this.player.extraData[2]+=4;
										}
									}else
									this.player.extraData[2]+=1;
								}

								// Source 6 spawns object 35 and calls notifyKeyPair instead of
								// spawning the positioned effect 38.
								if(src.spriteSet==6)
								{
									notifyKeyPair((byte)4,(byte)4);
									spawnObject(35,src.posX,src.posY,(byte)3,1);
								}
								else
								{
								if(src.spriteSet==4 || src.spriteSet==5)
								{
									if(src.sequence==1)
									{
										spawnObject(38,
										            src.posX-src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==2)
									{
										
										spawnObject(38,
										            src.posX+src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else
									{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getHeight2
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);	
									}
								}
								else if(src.spriteSet==10)
								{
									if(src.sequence==0)
									{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getHeight2
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);
										
									}
									else
									{
										spawnObject(38,
										            src.posX,
										            src.posY,
										            (byte)3,
										            (byte
										                    )0);
									}
								}
								else if(src.spriteSet==7)
								{
									if(src.sequence==5 ||
									   src.sequence==6||src.sequence==7||src.sequence==8||src.sequence==9)
									{
										spawnObject(38,
										            src.posX-src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==10||
									        src.sequence==11||src.sequence==12||
									        src.sequence==13||src.sequence==14)
									{
										
										spawnObject(38,
										            src.posX+src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									
									}
									else{
										spawnObject(38,
										            src.posX,
										            ( src.posY-
										                    t.getHeight2
										                    (1)/2 )
										            ,(byte)3,
										            (byte)0);
									}											
										
								}
								}
								// Damage lands only while extraData[3] is negative. Writing 6
								// blocks further hits from this method until extraData[3] is
								// negative again. For example, extraData[2]=20 with damage=5
								// leaves 15, and a second hit before the gate clears still leaves
								// 15.
								if(t.extraData[3]<0)
								{
									t.extraData[2]-=damage;
									 t.extraData[3]=6;
								}
								break;
						}
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
								this.callback.handle(src);
								break;
						}
						break;
					case 14:
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 35:
								if(!cheatEnabled)
								{
									// Sources 6 and 8 earn 4 only while the target's gate is
									// negative. All other listed sources earn 1 on every hit.
									if(src.spriteSet==6 || src.spriteSet==8)
									{

										if(t.extraData[3]<0)
										{
											this.player.extraData[2]+=4;
										}
									}
									else{
											this.player.extraData[2]+=1;
									}
									
									
								}
								if(src.spriteSet==6)
								{
									notifyKeyPair((byte)4,(byte)4);
									spawnObject(35,src.posX,src.posY,(byte)3,1);
									// Source 6 damages a spriteSet 14 target on every hit,
									// ignoring the gate.
									t.extraData[2]-=(damage);
								
								}
								else if(src.spriteSet==9)
								{
									if(t.extraData[3]<0)
									{
										t.extraData[2]-=(damage);
										t.extraData[3]=6;
									}
								}
								else if(src.spriteSet==8)
								{
									if(t.extraData[3]<0)
									{
										spawnObject(36,src.posX,src.posY-t.getHeight2(1)/2,(byte)3,0);
										t.extraData[2]-=(damage);
										t.extraData[3]=3;
									}
								}
								else
								{
									spawnObject(36,src.posX,src.posY-t.getHeight2(1)/2,(byte)3,0);
								t.extraData[2]-=(damage);}
								
								break;
						}
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
								this.callback.handle(src);
								break;
						}
						break;
					case 19:
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 35:
								if(src.spriteSet==6)
								{
									notifyKeyPair((byte)4,(byte)4);
									spawnObject(35,src.posX,src.posY,(byte)3,1);
								}
								else
								{
								if(src.spriteSet==4 || src.spriteSet==5)
								{
									if(src.sequence==1)
									{
										spawnObject(38,
										            src.posX-src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==2)
									{
										
										spawnObject(38,
										            src.posX+src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else
									{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getHeight2
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);	
									}
								}
								else if(src.spriteSet==10)
								{
									if(src.sequence==0)
									{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getHeight2
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);
										
									}
									else
									{
										spawnObject(38,
										            src.posX,
										            src.posY,
										            (byte)3,
										            (byte
										                    )0);
									}
								}
								else if(src.spriteSet==7)
								{
									if(src.sequence==5 ||
									   src.sequence==6||src.sequence==7||src.sequence==8||src.sequence==9)
									{
										spawnObject(38,
										            src.posX-src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==10||
									        src.sequence==11||src.sequence==12||
									        src.sequence==13||src.sequence==14)
									{
										
										spawnObject(38,
										            src.posX+src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									
									}
									else{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getHeight2
													                    (1)/2),
										            (byte)3,
										            (byte
												                    )0);	
									}											
										
								}
								}
									if(src.spriteSet==9 || src.spriteSet==8 || src.spriteSet==35)
									{
										if(t.extraData[3]<0)
										{
											t.extraData[2]-=damage;
											t.extraData[3]=6;
											// Once extraData[2] falls below 8, the target is set
											// to sequence 1. For example, 10 minus a damage of 3
											// gives 7, which triggers it. The sequence is set
											// again on every later hit that leaves the value under
											// 8.
											if(	t.extraData[2]<8)
											{	t.setSequence(1,0);}
										}
									}else
									{
									// Sources other than 8, 9 and 35 damage a spriteSet 19 target
									// on every hit, without the extraData[3] gate.
									t.extraData[2]-=(damage);
									if(	t.extraData[2]<8)
									{	t.setSequence(1,0);}
									}
									
							break;
							
						}
						
						// Unlike the first switch, this list also includes spriteSets 11 and 40 to
						// 48. Those sources deal no damage and spawn no effect on a spriteSet 19
						// target, but are still passed to the callback.
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
							case 11:
							case 40:
							case 41:
							case 42:
							case 43:
							case 44:
							case 45:
							case 46:
							case 47:
							case 48:
								this.callback.handle(src);
								break;
						}
						break;

					case 49 :
						switch(src.spriteSet)
					{
						case 13:
							// Here the src, not the target, is given action 1, and only for src
							// spriteSet 13. The target is left untouched and no callback is made.
							applyActionFlags(src,1,0,0);
					}
					break;
					case 20:
					case 27:
					case 22:
					case 26:
					case 28:
					case 29:
					case 30:
					case 31:
					case 32:
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 35:
								if(src.spriteSet==4 || src.spriteSet==5)
								{
									if(src.sequence==1)
									{
										// Sequence 1 places the effect at src.posX minus
										// src.getWidth2(2), and sequence 2 at posX plus it. Both
										// are raised by src.getHeight2(2). With posX=100 and
										// getWidth2(2)=16, they land at x=84 and x=116.
										spawnObject(38,
										            src.posX-src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==2)
									{
										
										spawnObject(38,
										            src.posX+src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else
									{
										// A spriteSet 32 target places the effect a quarter of its
										// height above src.posY instead of half. For example, with
										// getHeight2(1)=40 the effect sits 10 pixels up instead of
										// 20.
										if(t.spriteSet==32)
										{
											spawnObject(38,
											            src.posX,
											            (src.posY-
												            t.getHeight2
														                    (1)/4
											              ),
										       (byte)3,(byte)0);
										}
										else
										{
											// This branch measures from the target's posY, not the
											// src's.
											spawnObject(38,
											            src.posX,
											            (t.posY-t.getHeight2
											                    (1)/2),
										                    (byte)3,(byte)0);
										}
										
									}
								}
								else if(src.spriteSet==10)
								{
									if(src.sequence==0)
									{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getHeight2
										                    (1)/4),
										            (byte)3,
										            (byte
										                    )0);
										
									}
									else
									{
										spawnObject(38,
										            src.posX,
										            src.posY,
										            (byte)3,
										            (byte
										                    )0);
									}
								}
								else if(src.spriteSet==7)
								{
									// For spriteSet 7, sequences 5 to 9 use the minus-width offset
									// and 10 to 14 the plus-width offset. Any other sequence
									// spawns the effect at src.posX.
									if(src.sequence==5 ||
									   src.sequence==6||src.sequence==7||src.sequence==8||src.sequence==9)
									{
										spawnObject(38,
										            src.posX-src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==10||
									        src.sequence==11||src.sequence==12||
									        src.sequence==13||src.sequence==14)
									{
										
										spawnObject(38,
										            src.posX+src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									
									}
									else{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getHeight2
													                    (1)/4),
										            (byte)3,
										            (byte
												                    )0);	
									}											
										
								}else 	if(src.spriteSet==6)
								{
									notifyKeyPair((byte)4,(byte)4);
									spawnObject(35,src.posX,src.posY,(byte)3,1);
								}
								
								if(t.extraData[3]<0)
								{
									t.extraData[2]-=(damage);
									t.extraData[3]=6;
								}
								break;
						}
						
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
							case 11:
							case 40:
							case 41:
							case 42:
							case 43:
							case 44:
							case 45:
							case 46:
							case 47:
							case 48:
								this.callback.handle(src);
								break;
						}
						break;
					case 21:
					case 23:
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 35:
								if(src.spriteSet==4 || src.spriteSet==5)
								{
									if(src.sequence==1)
									{
										spawnObject(38,
										            src.posX-src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==2)
									{
										
										spawnObject(38,
										            src.posX+src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else
									{
										// For these targets the fallback effect is raised by the
										// target's full getHeight2(1), not half of it.
										spawnObject(38,
										            src.posX,
										            (src.posY-(t.getHeight2
										                    (1))),
										            (byte)3,
										            (byte
										                    )0);
										
									}
								}
								else if(src.spriteSet==10)
								{
									if(src.sequence==0)
									{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getHeight2
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);
										
									}
									else
									{
										spawnObject(38,
										            src.posX,
										            src.posY,
										            (byte)3,
										            (byte
										                    )0);
									}
								}
								else if(src.spriteSet==7)
								{
									if(src.sequence==5 ||
									   src.sequence==6||src.sequence==7||src.sequence==8||src.sequence==9)
									{
										spawnObject(38,
										            src.posX-src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==10||
									        src.sequence==11||src.sequence==12||
									        src.sequence==13||src.sequence==14)
									{
										
										spawnObject(38,
										            src.posX+src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									
									}
									else{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getHeight2
													                    (1)/2),
										            (byte)3,
										            (byte
												                    )0);	
									}											
										
								}else if(src.spriteSet==6)
								{
									notifyKeyPair((byte)4,(byte)4);
									spawnObject(35,src.posX,src.posY,(byte)3,1);
								}
								if(t.extraData[3]<0)
								{
									t.extraData[2]-=(damage);
									t.extraData[3]=6;
								}
								break;
						}
						
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
							case 11:
							case 40:
							case 41:
							case 42:
							case 43:
							case 44:
							case 45:
							case 46:
							case 47:
							case 48:
								this.callback.handle(src);
								break;
						}
						break;
					// Targets of spriteSet 24 take no damage and give no reward. Hits spawn effect
					// 37 instead of 38, and sources 8, 9 and 35 spawn nothing here.
					case 24:
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
								if(src.spriteSet==4 || src.spriteSet==5)
								{
									if(src.sequence==1)
									{
										spawnObject(37,
										            src.posX-src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==2)
									{
										
										spawnObject(37,
										            src.posX+src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else
									{
										spawnObject(37,
										            src.posX,
										            (src.posY-t.getHeight2
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);	
									}
								}
								else if(src.spriteSet==10)
								{
									if(src.sequence==0)
									{
										spawnObject(37,
										            src.posX,
										            (src.posY-t.getHeight2
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);
										
									}
									else
									{
										spawnObject(37,
										            src.posX,
										            src.posY,
										            (byte)3,
										            (byte
										                    )0);
									}
								}
								else if(src.spriteSet==7)
								{
									if(src.sequence==5 ||
									   src.sequence==6||src.sequence==7||src.sequence==8||src.sequence==9)
									{
										spawnObject(37,
										            src.posX-src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==10||
									        src.sequence==11||src.sequence==12||
									        src.sequence==13||src.sequence==14)
									{
										
										spawnObject(37,
										            src.posX+src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									
									}
									else{
										spawnObject(37,
										            src.posX,
										            (src.posY-t.getHeight2
													                    (1)/2),
										            (byte)3,
										            (byte
												                    )0);	
									}											
										
								}else 	if(src.spriteSet==6)
								{
									notifyKeyPair((byte)4,(byte)4);
									spawnObject(35,src.posX,src.posY,(byte)3,1);
								}
								break;
						}
						
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
							case 11:
							case 40:
							case 41:
							case 42:
							case 43:
							case 44:
							case 45:
							case 46:
							case 47:
							case 48:
								this.callback.handle(src);
								break;
						}
						break;

					case 25:
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 35:
								if(src.spriteSet==4 || src.spriteSet==5)
								{
									if(src.sequence==1)
									{
										spawnObject(38,
										            src.posX-src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==2)
									{
										spawnObject(38,
										            src.posX+src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else
									{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getHeight2
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);
									}
								}
								else if(src.spriteSet==10)
								{
									if(src.sequence==0)
									{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getHeight2
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);
										
									}
									else
									{
										spawnObject(38,
										            src.posX,
										            src.posY,
										            (byte)3,
										            (byte
										                    )0);
									}
								}
								else if(src.spriteSet==7)
								{
									if(src.sequence==5 ||
									   src.sequence==6||src.sequence==7||src.sequence==8||src.sequence==9)
									{
										spawnObject(38,
										            src.posX-src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==10||
									        src.sequence==11||src.sequence==12||
									        src.sequence==13||src.sequence==14)
									{
										spawnObject(38,
										            src.posX+src.getWidth2
										                    (2),
										            (src.posY-src.getHeight2(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else
									{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getHeight2
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);
									}
								}else if(src.spriteSet==6)
								{
									notifyKeyPair((byte)4,(byte)4);
									spawnObject(35,src.posX,src.posY,(byte)3,1);
								}
								// SpriteSet 25 targets take no damage. Any listed source moves
								// them into sequence 1, and the check avoids resetting a target
								// already in sequence 1.
								if(t.sequence!=1)
								t.setSequence(1,0);
								break;
						}
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
							case 11:
							case 40:
							case 41:
							case 42:
							case 43:
							case 44:
							case 45:
							case 46:
							case 47:
							case 48:
								this.callback.handle(src);
								break;
						}
						break;
					case 15:
					case 16:
					case 17:
						// For spriteSets 15 to 17 the callback runs inside each case. Sources 8, 9
						// and 35 can damage the target but are never passed to callback.handle.
						switch(src.spriteSet)
					{
						case 4:
						case 5:
							if(!cheatEnabled)
							{
								++this.player.extraData[2];
							}
							
							if(src.sequence==1)
							{
								spawnObject(36,
								            src.posX-src.getWidth2
								                    (2),
								            (src.posY-src.getHeight2(2)),
								            (byte)3,
								            (byte
								                    )0);
							}
							else if(src.sequence==2)
							{
								
								spawnObject(36,
								            src.posX+src.getWidth2
								                    (2),
								            (src.posY-src.getHeight2(2)),
								            (byte)3,
								            (byte
								                    )0);
							}
							else
							{
								spawnObject(36,
								            src.posX,
								            (src.posY-t.getHeight2
								                    (1)/2),
								            (byte)3,
								            (byte
								                    )0);	
							}
							if(t.extraData[3]<0)
							{
								t.extraData[2]-=(damage);
								t.extraData[3]=3;
							}
							this.callback.handle(src);
							break;
						case 6:
							if(!cheatEnabled)
							{
								this.player.extraData[2]+=4;
							}
							notifyKeyPair((byte)4,(byte)4);
							spawnObject(35,src.posX,src.posY,(byte)3,1);
							// Source spriteSet 6 damages without the extraData[3] gate, and adds 4
							// to the player's extraData[2] on every hit unless cheatEnabled is
							// set.
							t.extraData[2]-=(damage);
							this.callback.handle(src);
							break;
						case 7:
						if(!cheatEnabled)
							{
								++this.player.extraData[2];
							}
						
						if(src.sequence==5 ||
						   src.sequence==6||src.sequence==7||src.sequence==8||src.sequence==9)
						{
							spawnObject(36,
							            src.posX-src.getWidth2
							                    (2),
							            (src.posY-src.getHeight2(2)),
							            (byte)3,
							            (byte)0);
						}
						else if(src.sequence==10||
								src.sequence==11||src.sequence==12||
								src.sequence==13||src.sequence==14)
						{
							
							spawnObject(36,
							            src.posX+src.getWidth2
							                    (2),
							            (src.posY-src.getHeight2(2)),
							            (byte)3,
							            (byte
							                    )0);
							
						}
						else{
							spawnObject(36,
							            src.posX,
							            (src.posY-t.getHeight2
							                    (1)/2),
							            (byte)3,
							            (byte
							                    )0);	
						}											
						if(t.extraData[3]<0)
						{
							t.extraData[2]-=(damage);
							t.extraData[3]=3;
						}
						this.callback.handle(src);
						break;
						case 9:
							if(!cheatEnabled)
							{
								++this.player.extraData[2];
							}
							
							// Source 9 sets the gate to 6, while the other sources in this group
							// set 3.
							if(t.extraData[3]<0)
							{
								t.extraData[2]-=damage;
								t.extraData[3]=6;
							}
							// The effect for source 9 is measured from the target's posY, and it
							// is spawned even when the gate blocked the damage.
							spawnObject(36,src.posX,
							            (t.posY-t.getHeight2(1)/2),
							      (byte)3,(byte)0);
								
							break;
						case 8:
							if(t.extraData[3]<0)
							{	
								// For source 8, both the 4-point reward and the effect depend on
								// the gate, so a blocked hit spawns nothing and scores nothing.
								if(!cheatEnabled)
								{
									this.player.extraData[2]+=4;
								}
							spawnObject(36,src.posX,
							                         src.posY,
							      (byte)3,(byte)0);
							t.extraData[2]-=damage;
							t.extraData[3]=3;
							}
							break;
						case 10:
						if(!cheatEnabled)
						{
							++this.player.extraData[2];
						}
						
						if(src.sequence==0)
						{
							spawnObject(36,src.posX,
							            (src.posY-t.getHeight2(1)/2),
							      (byte)3,(byte)0);
						}
						else
						{
							spawnObject(36,src.posX,
							            (src.posY),
							      (byte)3,(byte)0);	
						}
						
						if(t.extraData[3]<0)
							{
								t.extraData[2]-=(damage);
								t.extraData[3]=3;
							}
						this.callback.handle(src);
						break;
						case 35:
							if(t.extraData[3]<0)
							{
								spawnObject(36,src.posX,src.posY-t.getHeight2(1)/2,
								      (byte)3,(byte)0);
								t.extraData[2]-=(damage);
								t.extraData[3]=3;
							}
							break;
					}
						break;
				}
			}
		}
		return matched;
	}
	
	
			
}
