if flag = 0 {
say "来比试一下吧!"
fight 1 0 "caodi.map" 1
say "好功夫, 我服了。"
set flag 1
} else {
say "我不是你的对手。"
}
end
