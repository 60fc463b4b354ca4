// マイページのクーポン（button.couponButton、data-code1 と取得済みなら data-code2）。
// 取得の画面（Wbs1CouponWCB）はこの版では名前だけなので、ボタンは何も送らない。
