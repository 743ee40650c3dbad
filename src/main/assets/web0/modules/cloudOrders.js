// 云条件单、止损止盈单: 查询6051, 新增6052, 删除6053. 页面给出 KIND、FIELDS (新增时提交的输入框) 和 describe(单)
var cid = pbE.getCurrentCid();
function query() { pbE.request("PbModuleTrade", cid, 6051, JSON.stringify({kind: KIND})); }
function add() {
    var order = {kind: KIND};
    for (var i = 0; i < FIELDS.length; i++) {
        order[FIELDS[i]] = document.getElementById(FIELDS[i]).value;
    }
    pbE.request("PbModuleTrade", cid, 6052, JSON.stringify(order));
}
function del(id) { pbE.request("PbModuleTrade", cid, 6053, JSON.stringify({id: id})); }
function callback(text) {
    var reply = JSON.parse(text), jData = reply.jData;
    if (reply.functionNO == 6052 || reply.functionNO == 6053) {
        document.getElementById("msg").textContent = jData["2"];
        query();
    } else if (reply.functionNO == 6051) {
        var rows = jData.data, html = "";
        for (var i = 0; i < rows.length; i++) {
            html += "<li>" + describe(rows[i]) + " " + rows[i].status
                + " <button onclick=\"del('" + rows[i].id + "')\">删除</button></li>";
        }
        document.getElementById("list").innerHTML = html;
    }
}
query();
