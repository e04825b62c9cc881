menu 3 "买东西" "卖东西" "离开"
on mu
[case 0 buy break;
case 1 sell break;]
end
