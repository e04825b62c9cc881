rem 安平镇的人物
setNpcNum 4
addNpc 0 2 6 0 "shop.s"
addNpc 1 5 5 1 "master.s"
addNpc 2 8 6 2 "fighter.s"
addNpc 3 8 9 3 "hermit.s"
end
