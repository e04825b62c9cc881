msg "江湖路远^是否就此归隐?"
menu 2 "继续闯荡" "就此归隐"
on mu
[case 1 endGame break;]
end
