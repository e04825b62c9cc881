rem 新游戏开场: 安平镇, 信使报信后离开
loadMap 6 5 10 0
setNpcNum 1
addNpc 0 5 7 3 "messenger.s"
msg "风云剑侠II^李飞云回到安平镇。"
moveCamera 5 1
wait 10
setFocus 0
moveFocus 1
say "飞云, 师父在镇上等你。"
deleteNpc 0
moveFocus 0
setHeroXY 5 9
setDirection 0
call "/town.s"
