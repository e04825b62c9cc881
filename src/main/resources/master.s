if story = 0 {
say "你来了, 为师传你气纳百川。"
learn 3
set story 1
} else {
say "好好练功。"
}
end
